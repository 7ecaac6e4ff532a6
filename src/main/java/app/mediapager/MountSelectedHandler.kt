/*
 * Receives the mount chosen in an unvault mount selection and forwards it to
 * MediaPagerViewModel.hideOrUnhide, together with the item, index, activity, fragment and
 * bar-visibility handler captured at construction.
 */
package app.mediapager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.media3.VaultMediaItem
import com.brivinor.media.pager.MediaPagerViewModel
import com.brivinor.storage.unvaultmountselect.UnvaultMountSelectedListener
import java.io.File

/**
 * Hides or unhides the item on the mount the user selected.
 */
class MountSelectedHandler(
    private val viewModel: MediaPagerViewModel,
    handler: BarVisibility,
    activity: AppCompatActivity?,
    item: VaultMediaItem,
    index: Int,
    fragmentManager: Fragment,
    host: FragmentManager,
) : UnvaultMountSelectedListener(host) {

    /**
     * These captured values are passed unchanged to hideOrUnhide on every mount selection, while
     * host goes only to the superclass.
     */
    private val activity = activity
    private val mountHandler = handler
    private val item = item
    private val index = index
    private val fragmentManager = fragmentManager

    override fun onMountSelected(mount: File) {
        MediaPagerViewModel.hideOrUnhide(viewModel, mountHandler, activity, item, index, fragmentManager, mount)
    }
}
