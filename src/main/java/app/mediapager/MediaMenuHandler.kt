/*
 * Supplies the media pager's options menu: it inflates the action menu, sets item visibility for
 * the view model's current item, and sends each selected action either to the gallery fragment or,
 * for repeat and pause, to the fragment's view model as a SimpleCommand event. onPrepareMenu reads
 * the current item again each time it runs.
 */
package app.mediapager

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.brivinor.R
import com.brivinor.data.ShareProvider
import com.brivinor.media.pager.MediaPagerGalleryComposeFragment
import androidx.appcompat.app.AppCompatActivity as n_2

/**
 * A thin [MenuProvider] that delegates each menu action to the fragment and its view model.
 */
class MediaMenuHandler(private val fragment: MediaPagerGalleryComposeFragment) : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.media_pager_actions, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // With no current item, visibility stays as it was last set.
        val current = fragment.mediaViewModel.currentItem ?: return
        val inVault = current.isInVault
        // Pause is shown only for items outside the vault, and edit is hidden for every item.
        menu.findItem(R.id.action_pause).isVisible = !inVault
        menu.findItem(R.id.action_edit).isVisible = false
    }

    /**
     * Returns true for the ids handled here and false for unmatched items.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        when (itemId) {
            R.id.action_slideshow -> {
                fragment.navigateToSlideshowSettings()
            }
            R.id.action_share -> {
                ShareProvider.setAsWallpaperOrContact(fragment.requireActivity(), fragment.mediaViewModel.currentItem, fragment.eventDispatcher)
            }
            R.id.action_set_as_album_thumb -> {
                fragment.cacheAlbumThumbnail()
            }
            R.id.action_info -> {
                fragment.showFileInfoDialog(fragment.mediaViewModel.currentItem)
            }
            R.id.action_repeat -> {
                // The activity is cast to AppCompatActivity, so a host activity of another type
                // throws ClassCastException here and for pause.
                fragment.mediaViewModel.onEvent(SimpleCommand.repeat, fragment.requireActivity() as n_2, fragment)
            }
            R.id.action_pause -> {
                fragment.mediaViewModel.onEvent(SimpleCommand.pause, fragment.requireActivity() as n_2, fragment)
            }
            else -> return false
        }
        // Each matched action reports the click as consumed.
        return true
    }
}
