package app.album.ui

import android.view.View
import app.media3.MediaType
import com.brivinor.album.SortFilterMenu

/**
 * The icons and type radios of the sort menu. Codes 1 to 3 pick the layout (1 grid, 2 list, 3
 * staggered, the icons that SortFilterMenu.setGridView lights for each), 4 to 6 the type filter
 * (4 photos, 5 all media, 6 videos).
 */
class SortFilterMenuClickListener(private val menu: SortFilterMenu, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            1 -> menu.setLayoutMode(LayoutMode.GRID)
            2 -> menu.setLayoutMode(LayoutMode.LIST)
            3 -> menu.setLayoutMode(LayoutMode.STAGGERED)
            4 -> menu.applyFilter(MediaType.PHOTO)
            5 -> menu.applyFilter(MediaType.MEDIA)
            else -> menu.applyFilter(MediaType.VIDEO)
        }
    }
}
