package fileops

import app.fileops.InputStreamHolder
import app.media3.VaultMediaItem
import com.brivinor.lightspeed.Exceptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Copies out of the vault.
 */
object VaultFileOps {
    /**
     * Writes the media bytes of item (its data file without the vault's tag trailer) to dst.
     * A full disk throws Exceptions.NoSpaceLeft, and the partial copy is removed; other failures
     * call onError with the bytes written so far and rethrow.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(
        item: VaultMediaItem,
        dst: File,
        append: Boolean,
        onError: (Int) -> Unit,
        progress: ((Long) -> Unit)?,
        overwrite: Boolean
    ) {
        if (dst.exists() && !overwrite && !append) {
            return
        }
        dst.parentFile?.mkdirs()
        var written = 0L
        try {
            InputStreamHolder.getInputStreamHolder(item).use { input ->
                FileOutputStream(dst, append).use { output ->
                    val buffer = ByteArray(8192)
                    var remaining = item.dataSize
                    while (remaining > 0) {
                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        remaining -= read
                        written += read
                        progress?.invoke(written)
                    }
                }
            }
        } catch (e: IOException) {
            if (e.message?.contains("ENOSPC") == true || dst.usableSpace == 0L) {
                dst.delete()
                throw Exceptions.NoSpaceLeft()
            }
            onError(written.toInt())
            throw e
        }
    }
}
