package app.album.ui

import android.view.View
import com.brivinor.album.SortFilterMenu

/**
 * A tap on the sort menu outside its controls closes the menu.
 */
class SortFilterClickListener(private val menu: SortFilterMenu, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        menu.hide()
    }
}
