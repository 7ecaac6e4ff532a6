/*
 * Gallery version of the media pager that supplies its own options menu. It inflates the pager
 * menu and hides the unhide entry before display. Each selected item goes either to an action
 * inherited from the base pager or to a static helper. Hiding reads the item count before the hide
 * call, and that count decides whether the pager closes or reloads its list.
 */
package com.brivinor.media.pager

import actions.MediaActions
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import callbacks.SimpleCallback
import com.wellenor.vaultyfree.R
import menu.MenuCallbacks
import navigation.NavHelper
import share.ShareTask

class MediaPagerGalleryFragment : MediaPagerFragment() {

    override val menuCallback: MenuCallbacks = object : MenuCallbacks {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_media_pager, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                // When there is no current item nothing is shown, but the selection still counts
                // as handled.
                R.id.item_info -> mediaViewModel.currentItem()?.let { showItemInfo(it) }
                R.id.delete -> deleteCurrentItem()
                R.id.setAs -> {
                    val item = mediaViewModel.currentItem()
                    // The share task runs on a new thread, so this branch returns at once; the
                    // item passed may be null.
                    Thread(ShareTask(requireActivity(), analytics, item)).start()
                }
                R.id.slideshowSettings -> openSlideshowSettings()
                R.id.setAlbumCover -> toggleAlbumCover()
                R.id.hide_item -> {
                    // With no current item, handling stops early but still reports the selection
                    // as consumed.
                    val album = mediaViewModel.currentItem() ?: return true
                    val items = mediaViewModel.mediaItems().value
                    if (items != null) {
                        // The count is taken before hiding, so a count of 1 means the hidden item
                        // was the last one. With 1 item the pager pops back to the albums screen;
                        // with 5 items it reloads the list.
                        val remainingItems = items.size
                        MediaActions.hide(
                            activity as AppCompatActivity?,
                            album,
                            null,
                            settings.isHiddenInRecents,
                            SimpleCallback(2)
                        )
                        if (remainingItems == 1) {
                            // Passing false for inclusive keeps albumsFragment on the back stack
                            // as the new top.
                            NavHelper.findNavController(this@MediaPagerGalleryFragment)
                                .popBackStack(R.id.albumsFragment, false)
                        } else {
                            mediaViewModel.refreshItems()
                        }
                        analytics.logAction("hide")
                    }
                }
                else -> return false
            }
            // True tells the host that the selection was consumed; only ids not matched above
            // return false.
            return true
        }

        override fun onPrepareMenu(menu: Menu) {
            // The inflated menu must contain unhide_item, or findItem returns null and this line
            // throws.
            menu.findItem(R.id.unhide_item).isVisible = false
        }

        override fun onDestroyMenu(menu: Menu) {
        }
    }

    override fun openSlideshowSettings() {
        NavHelper.findNavController(this)
            .navigate(R.id.action_mediaPagerGalleryFragment_to_slideshowSettingsFragment, null, null)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
