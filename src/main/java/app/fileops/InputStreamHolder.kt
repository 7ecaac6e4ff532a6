package app.fileops

import app.io.PooledBufferedInputStream
import app.media3.VaultMediaItem
import com.brivinor.lightspeed.App
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Buffered input of a stored file. A file that starts with the 8-byte "obscured" marker has flag
 * set and is read from just past the marker, so readers see only the payload. Streams shorter
 * than 8 bytes are never checked.
 */
class InputStreamHolder @Throws(IOException::class) constructor(
    inputStream: InputStream?,
    fileSize: Long
) : PooledBufferedInputStream(inputStream ?: throw IOException("No input stream")) {

    var flag: Boolean = false

    init {
        if (fileSize >= 8) {
            val marker = ByteArray(8)
            mark(8)
            if (read(marker) == 8) {
                flag = String(marker) == "obscured"
            }
            if (!flag) {
                reset()
            }
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun getInputStreamHolder(file: File?): InputStreamHolder {
            if (file == null) {
                throw IOException("No file")
            }
            return InputStreamHolder(FileInputStream(file), file.length())
        }

        /**
         * Opens the item's file, or its content uri when the file cannot be read.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getInputStreamHolder(item: VaultMediaItem): InputStreamHolder {
            try {
                return getInputStreamHolder(item.file)
            } catch (e: IOException) {
                val uri = item.uri ?: throw e
                val input = App.getContext().contentResolver.openInputStream(uri)
                    ?: throw IOException("Cannot open $uri")
                return InputStreamHolder(input, input.available().toLong())
            }
        }
    }
}
