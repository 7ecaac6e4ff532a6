package app.tasks

import app.ShareHost
import app.media3.FileNode
import app.media3.VaultMediaItem
import brarara.ui.BraraRaViewModel
import brarara.ui.rows
import com.brivinor.lightspeed.App
import com.brivinor.main.MainActivity
import java.io.File
import java.lang.ref.WeakReference

/**
 * Work bound to its arguments. Kind 23 is the listener of the folder the hidden files screen
 * shows: it rebuilds the screen's rows while that folder is still the current one. Kind 24 moves
 * vault items back out onto the chosen mount.
 */
class BoundTask(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            23 -> {
                val viewModel = first as BraraRaViewModel
                val folder = second as FileNode
                App.runOnUIThread {
                    if (viewModel.currentFolder.value == folder) {
                        viewModel._rows.value = folder.rows()
                    }
                }
            }
            24 -> {
                @Suppress("UNCHECKED_CAST")
                val items = ArrayList(second as ArrayList<VaultMediaItem>)
                ShareHost.databaseWorker.unhideMultiple(MainActivity.vaultActivity ?: WeakReference(null), items, first as File)
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
