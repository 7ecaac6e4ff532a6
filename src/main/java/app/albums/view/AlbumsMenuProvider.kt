/*
 * Supplies the toolbar menu for one of three screens, with mode deciding both the menu resource
 * and the type the fragment is cast to: 0 the albums screen, 1 the help screen, any other value
 * the media pager. onCreateMenu inflates the menu, and onPrepareMenu adjusts item visibility and
 * titles from the fragment's current state. onMenuItemSelected routes taps to navigation, sharing
 * or view-model commands. A fragment of the wrong type for the mode throws ClassCastException at
 * the first cast.
 */
package app.albums.view

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.actioncenter.PageRegistry
import app.fileops.FileUtils
import androidx.appcompat.app.AppCompatActivity
import app.mediapager.MediaPagerCallback
import app.mediapager.SimpleCommand
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.help.HelpFragment
import com.brivinor.lightspeed.R
import com.brivinor.media.pager.MediaPagerComposeFragment
import java.lang.ref.WeakReference

class AlbumsMenuProvider(private val mode: Int, private val fragment: Fragment) : MenuProvider {

    // Keeps the current observer reachable for as long as this provider lives.
    private var actionCenterObserver: AlbumsMenuObserver? = null

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        when (mode) {
            0 -> {
                menuInflater.inflate(R.menu.actioncenter_menu, menu)
            }
            1 -> {
                menuInflater.inflate(R.menu.help_menu, menu)
            }
            else -> {
                menuInflater.inflate(R.menu.media_pager_menu, menu)
            }
        }
    }
    /**
     * Runs on every menu preparation, so each branch recomputes its state from the fragment rather
     * than from what the last call set.
     */
    override fun onPrepareMenu(menu: Menu) {
        when (mode) {
            0 -> {
                val actionCenterItem = menu.findItem(R.id.actioncenter)
                val menuObserver = AlbumsMenuObserver(fragment as AlbumsFragment, actionCenterItem)
                // The registry holds only a WeakReference, so this field is what keeps the
                // observer alive. Each preparation replaces it, leaving earlier observers held
                // only weakly.
                actionCenterObserver = menuObserver
                PageRegistry.observers.add(WeakReference(menuObserver))
                // Called at once so the icon and visibility are correct before the registry next
                // reports a change.
                menuObserver.onChanged()
            }
            1 -> {
                // Text encryption stays visible only when vaultId is 0.
                if (((fragment as HelpFragment).settings as AppSettings).vaultId != 0) {
                    menu.findItem(R.id.text_encryption).setVisible(false)
                }
            }
            else -> {
                val fragment = fragment as MediaPagerComposeFragment
                val item = fragment.mediaViewModel.currentItem
                // With no current item, the menu keeps whatever visibility and titles it already
                // had.
                if (item != null) {
                    // Of the first two ids exactly one is visible, chosen by isInVault. The third
                    // is hidden for videos.
                    menu.findItem(2131362287).setVisible(!item.isInVault)
                    menu.findItem(2131362760).setVisible(item.isInVault)
                    menu.findItem(2131362591).setVisible(!item.isVideo)
                    // The slideshow title follows isPlaying at preparation time, the same check
                    // toggleSlideshow uses to pick its command.
                    val slideshowPreviewTextRes = if (fragment.mediaViewModel.isPlaying()) 2132018006 else 2132017876
                    menu.findItem(2131362590).setTitle(fragment.getString(slideshowPreviewTextRes))
                }
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (mode) {
            0 -> {
                if (menuItem.itemId == R.id.actioncenter) {
                    val fragment = fragment as AlbumsFragment
                    // Only the action-center id is consumed in this mode; any other id returns
                    // false so other handlers can take it.
                    fragment.findNavController().navigate(R.id.action_actionCenterFragment, null as android.os.Bundle?, null as androidx.navigation.NavOptions?)
                    return true
                }
                return false
            }
            1 -> {
                val fragment = fragment as HelpFragment
                val result = when (menuItem.itemId) {
                    R.id.text_encryption -> {
                        fragment.findNavController().navigate(R.id.action_textEncryption, null as android.os.Bundle?, null as androidx.navigation.NavOptions?)
                        true
                    }
                    // Shares the help page's current URL as plain text through a chooser, with the
                    // app website string as subject. webView must be non-null here.
                    R.id.share_link -> {
                        Intent(Intent.ACTION_SEND).apply {
                            setType("text/plain")
                            putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_website))
                            putExtra(Intent.EXTRA_TEXT, fragment.webView!!.url)
                            fragment.startActivity(Intent.createChooser(this, fragment.getString(R.string.send)))
                        }
                        true
                    }
                    else -> false
                }
                return result
            }
            else -> {
                val fragment = fragment as MediaPagerComposeFragment
                when (menuItem.itemId) {
                    2131362075 -> {
                        fragment.mediaViewModel.onEvent(SimpleCommand.repeat, fragment.requireActivity() as AppCompatActivity, fragment)
                    }
                    // Both of the visibility-paired ids send the same pause command to the view
                    // model.
                    2131362287, 2131362760 -> {
                        fragment.mediaViewModel.onEvent(SimpleCommand.pause, fragment.requireActivity() as AppCompatActivity, fragment)
                    }
                    2131362322 -> {
                        fragment.showFileInfoDialog(fragment.mediaViewModel.currentItem)
                    }
                    2131362545 -> {
                        val currentItem = fragment.mediaViewModel.currentItem
                        if (currentItem != null) {
                            // The callback hands currentItem.displayName, read when the callback
                            // runs, to MediaPagerCallback.
                            FileUtils.showRenameDialog(fragment.requireContext(), currentItem) { MediaPagerCallback(fragment, 4).invoke(currentItem.displayName) }
                        }
                    }
                    2131362590 -> fragment.toggleSlideshow()
                    2131362591 -> {
                        fragment.mediaViewModel.onEvent(SimpleCommand.skipPrevious, fragment.requireActivity() as AppCompatActivity, fragment)
                    }
                    2131362614 -> fragment.navigateToSlideshowSettings()
                }
                // In this mode every id, handled or not, reports the selection as consumed.
                return true
            }
        }
    }
}

/**
 * Starts the slideshow, or stops the one that runs (the view model maps seekBack and mute to these).
 */
private fun MediaPagerComposeFragment.toggleSlideshow() {
    val command = if (mediaViewModel.isPlaying()) SimpleCommand.mute else SimpleCommand.seekBack
    mediaViewModel.onEvent(command, requireActivity() as AppCompatActivity, this)
}
