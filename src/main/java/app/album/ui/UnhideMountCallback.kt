/*
 * After a mount directory is chosen, passes the weak reference and the items captured at
 * construction to unhideMultiple for that mount. It then ends the fragment's selection.
 */
package app.album.ui

import androidx.fragment.app.FragmentManager
import app.ShareHost
import app.media3.VaultMediaItem
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.storage.unvaultmountselect.UnvaultMountSelectedListener
import java.io.File
import java.lang.ref.WeakReference

class UnhideMountCallback(private val reference: WeakReference<out Any?>, private val items: ArrayList<VaultMediaItem>, private val fragment: AlbumViewerFragment, owner: FragmentManager ) : UnvaultMountSelectedListener(owner) {
    override fun onMountSelected(mount: File) {
        ShareHost.databaseWorker.unhideMultiple(reference, items, mount)
        fragment.finishSelection()
    }
}
