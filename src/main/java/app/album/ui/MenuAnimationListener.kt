/*
 * Ends the sort/filter menu's animations. Kind 0 finishes a hide by setting the menu GONE and
 * clearing hiding. Any other kind keeps the menu VISIBLE after a show. Animation start and repeat
 * do nothing.
 */
package app.album.ui

import android.view.View
import android.view.animation.Animation
import com.brivinor.album.SortFilterMenu

class MenuAnimationListener(private val menu: SortFilterMenu, private val kind: Int): Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        when(kind){
            else -> {
            }
        }
    }
    override fun onAnimationEnd(animation: Animation) {
        when(kind){
            0 -> {
                menu.setVisibility(View.GONE)
                menu.hiding = false
            }
            else -> {
                menu.setVisibility(View.VISIBLE)
            }
        }
    }
    override fun onAnimationRepeat(animation: Animation) {
        when(kind){
            else -> {
            }
        }
    }
}
