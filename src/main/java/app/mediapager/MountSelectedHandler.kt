package app.mediapager

import androidx.fragment.app.Y_2
import androidx.fragment.app.z_2
import app.media3.VaultMediaItem
import com.brivinor.media.pager.MediaPagerViewModel
import com.brivinor.storage.unvaultmountselect.UnvaultMountSelectedListener
import i.n_2
import java.io.File

/**
 * Hides or unhides the item on the mount the user selected.
 */
class MountSelectedHandler(
    private val viewModel: MediaPagerViewModel,
    handler: BarVisibility,
    activity: n_2,
    item: VaultMediaItem,
    index: Int,
    fragmentManager: z_2,
    host: Y_2,
) : UnvaultMountSelectedListener(host) {

    /**
     * Kept so the hide-or-unhide call can run later, once a mount is chosen; host goes only to the
     * superclass.
     */
    private val activity = activity
    private val mountHandler = handler
    private val item = item
    private val index = index
    private val fragmentManager = fragmentManager

    override fun onMountSelected(mount: File) {
        viewModel.hideOrUnhide(mountHandler, activity, item, index, fragmentManager, mount)
    }
}
