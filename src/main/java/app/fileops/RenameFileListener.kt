/*
 * Renames a VaultMediaItem to the name typed in the EditText while keeping its old extension.
 * Vault items only get their new path saved through writeDataFile and an AsyncMediaUpdater flush.
 * Other items are renamed on disk; on failure the old path is restored and an error toast shown,
 * and on success the MediaStore row is updated by id, falling back to a media scan. A success
 * toast and the optional callback follow.
 */
package app.fileops

import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.provider.MediaStore
import android.widget.EditText
import android.widget.Toast
import app.io.MediaScanWorker
import app.media3.VaultMediaItem
import app.callback.ActionCallback
import app.provider.AsyncMediaUpdater
import com.brivinor.R.string
import java.io.File

class RenameFileListener(
    private val nameInput: EditText,
    private val item: VaultMediaItem,
    private val context: Context,
    private val callback: ActionCallback?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val newName = nameInput.text.toString()
        // Whatever sanitizeFileName returns, every slash is then removed, so the title cannot add
        // a directory level.
        val newTitle = FileNameUtils.sanitizeFileName("/$newName").replace("/", "")

        val mediaItem = item
        val ctx = context
        // Throws NullPointerException if the item has no original file.
        val oldFile = mediaItem.originalFile!!
        val resolver = ctx.contentResolver

        val cv = ContentValues()
        cv.put(MediaStore.MediaColumns.TITLE, newTitle)
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, newTitle)
        // Keeps the old extension with its dot: "clip.mp4" renamed to "trip" gives "trip.mp4". A
        // name without a dot gets no extension.
        val dot = oldFile.name.lastIndexOf(".")
        val ext = if (dot >= 0) oldFile.name.substring(dot) else ""
        val newFileName = "$newTitle$ext"
        // The item's path is changed before any disk work; originalFile is read again below as the
        // rename target.
        mediaItem.setPath(File(oldFile.parent, newFileName), false)

        // No file is moved on disk here; the new path is persisted through writeDataFile and the
        // updater is flushed at once.
        if (mediaItem.isInVault) {
            mediaItem.writeDataFile(resolver)
            val updater = AsyncMediaUpdater(ctx, true)
            updater.enqueue(mediaItem)
            updater.flush()
        } else {
            var renamed = false
            val newFile = mediaItem.originalFile!!
            val oldPath = oldFile.absolutePath
            newFile.parentFile.mkdirs()
            // renameTo reports failure by returning false instead of throwing.
            renamed = oldFile.renameTo(newFile)
            if (!renamed) {
                // Restores the item to the old absolute path so it does not point at a file that
                // was never created.
                val temp = File(oldPath)
                mediaItem.setPath(temp, false)
            }
            if (!renamed) {
                // A duration of 1 is Toast.LENGTH_LONG; returning here skips the success toast and
                // the callback.
                Toast.makeText(ctx, string.generic_error, 1).show()
                return
            }
            val resCheck = mediaItem.originalFile
            // Keeps file in step with the renamed originalFile before it is written to the DATA
            // column.
            mediaItem.file = resCheck
            try {
                val file = mediaItem.file
                cv.put(MediaStore.MediaColumns.DATA, file!!.absolutePath)
                val id = mediaItem.mediaStoreId.toString()
                // Fall back to a media scan when no MediaStore row was updated
                if (resolver.update(mediaItem.uri!!, cv, "_id = ?", arrayOf(id)) == 0) {
                    val scanner = MediaScanWorker(ctx, true)
                    scanner.enqueue(oldFile)
                    val dest = mediaItem.file
                    scanner.enqueue(dest)
                    scanner.requestStop()
                }
            } catch (e: Exception) {
                val scanner = MediaScanWorker(ctx, true)
                scanner.enqueue(oldFile)
                val dest = mediaItem.file
                scanner.enqueue(dest)
                scanner.requestStop()
            }
        }

        Toast.makeText(ctx, string.operation_successful, 1).show()
        // Reached only after a successful rename or vault update.
        callback.onComplete()
    }
}

/**
 * Lets a nullable callback be invoked without a null check at the call site.
 */
private fun ActionCallback?.onComplete() {
    this?.invoke()
}
