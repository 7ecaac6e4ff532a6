package app.streams

import app.provider.ProgressListener
import org.apache.commons.io.FileExistsException
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * File copies and moves that report their progress in percent of the source's size.
 */
object FileOps {

    /**
     * Copies src over dst, creating dst's directory when needed, and keeps the modification date.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File, listener: ProgressListener?) {
        if (!src.exists()) {
            throw FileNotFoundException("Source '$src' does not exist")
        }
        if (src.isDirectory) {
            throw IOException("Source '$src' exists but is a directory")
        }
        if (src.canonicalPath == dst.canonicalPath) {
            throw IOException("Source '$src' and destination '$dst' are the same")
        }
        val parent = dst.parentFile
        if (parent != null && !parent.mkdirs() && !parent.isDirectory) {
            throw IOException("Destination '$parent' directory cannot be created")
        }
        if (dst.exists() && !dst.canWrite()) {
            throw IOException("Destination '$dst' exists but is read-only")
        }
        FileInputStream(src).use { input ->
            FileOutputStream(dst).use { output ->
                IoUtils.copy(input, output, ByteArray(65536), listener, src.length())
            }
        }
        if (src.length() != dst.length()) {
            throw IOException("Failed to copy full contents from '$src' to '$dst'")
        }
        dst.setLastModified(src.lastModified())
    }

    /**
     * Renames src to dst, or copies and then deletes src when the rename fails (another file
     * system). A copy whose source cannot be deleted is removed again and the move fails.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun moveFile(src: File, dst: File, listener: ProgressListener?) {
        if (!src.exists()) {
            throw FileNotFoundException("Source '$src' does not exist")
        }
        if (src.isDirectory) {
            throw IOException("Source '$src' is a directory")
        }
        if (dst.exists()) {
            throw FileExistsException("Destination '$dst' already exists")
        }
        if (src.renameTo(dst)) {
            listener?.onProgress(100)
            return
        }
        copyFile(src, dst, listener)
        if (!src.delete()) {
            FileUtils.deleteQuietly(dst)
            throw IOException("Failed to delete original file '$src' after copy to '$dst'")
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun deleteDirectory(directory: File) {
        FileUtils.deleteDirectory(directory)
    }
}
