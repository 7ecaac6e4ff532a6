package app.fileops

import android.os.Handler
import android.os.Looper
import app.media3.FileNode

/**
 * Folder work of the hidden files screen.
 */
object FileOps {
    /**
     * Rescans a folder after delayMs milliseconds, on the main thread.
     */
    fun update(folder: FileNode, delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ folder.refresh() }, delayMs)
    }
}
