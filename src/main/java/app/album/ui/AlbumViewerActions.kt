/*
 * A no-argument function whose behaviour is fixed by kind. Kind 0 toggles the sort/filter menu and
 * kind 1 builds a MediaItemAdapter. Kind 2 finishes selection, and any other value opens the media
 * pager. Only kind 1 returns a value of use; every other kind returns Unit.
 */
package app.album.ui

import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import com.brivinor.R
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.album.SortFilterMenu
import com.brivinor.di.settings.AppSettings

class AlbumViewerActions(private val fragment: AlbumViewerFragment, private val kind: Int) :
    () -> Any {
    override fun invoke(): Any {
        when(kind){
            0 -> {
                Log.d(TAG, "toggleListMenu")
                // Selection mode is left before the menu is toggled, in both the show and hide
                // cases.
                fragment.exitSelectionMode()
                if(fragment.binding!!.sortFilterMenu.visibility == View.VISIBLE){
                    fragment.binding!!.sortFilterMenu.hide()
                } else {
                    fragment.binding!!.sortFilterMenu.also { menu ->
                        if(menu.visibility != View.VISIBLE){
                            SortFilterMenu.menuOpen = true
                            menu.setVisibility(View.VISIBLE)
                            // The pop_show animation gets a MenuAnimationListener of kind 1, which
                            // sets the menu visible again when the animation ends.
                            val animation = AnimationUtils.loadAnimation(menu.mContext, R.anim.pop_show)
                            animation.setAnimationListener(MenuAnimationListener(menu, 1))
                            menu.startAnimation(animation)
                        }
                    }
                }
            }
            1 -> {
                // The adapter takes the fragment's selection and empty observers and the gallery
                // layout mode stored in settings.
                return MediaItemAdapter(
                    fragment.requireContext(),
                    fragment.selectionObserver,
                    fragment.emptyObserver,
                    (fragment.settings as AppSettings).getGalleryLayoutMode()
                )
            }
            2 -> {
                fragment.finishSelection()
            }
            else -> {
                // Opens the pager at the position that AlbumItemListener's tap last put on
                // visibleIndex.
                fragment.openMediaPager(fragment.viewModel.visibleIndex.value!!)
            }
        }
        return Unit
    }

    companion object { private const val TAG = "AlbumViewerFragment" }
}
