package app.fileops

import android.content.Context
import android.widget.EditText
import app.compat.CompatFlags
import app.dispatch2.ActivityComponent
import app.dispatch3.ServiceProvider
import app.io.BufferPool
import app.media3.VaultMediaItem
import app.provider.ProgressListener
import app.streams.FileOps
import app.streams.IoUtils
import app.streams.ProgressCallback
import androidx.appcompat.app.AlertDialog
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageMode
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions
import com.brivinor.lightspeed.R
import com.brivinor.storage.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.util.Locale
import org.apache.commons.io.FileExistsException

object FileUtils {

    /**
     * Resolved on first use. copyFile, moveFile and copyData cast it to DeviceStorage and throw
     * ClassCastException for any other provider.
     */
    @Suppress("UNCHECKED_CAST")
    val storageProvider = lazy(ServiceProvider(19)) as Lazy<StorageProvider>

    val imageExtensions: Array<String> = arrayOf(
        "png",
        "jpeg",
        "jpg",
        "webp",
        "gif",
        "bmp",
        "dcm",
        "jp2",
        "jps",
        "jpx",
        "mng",
        "srf",
        "tif",
        "tiff",
        "tga",
        "heif",
        "heic",
    )

    val videoExtensions: Array<String> = arrayOf(
        "avi",
        "3gp",
        "mp4",
        "asf",
        "flv",
        "mkv",
        "3gpp",
        "ram",
        "rm",
        "mpg",
        "mpeg",
        "ts",
        "webm",
        "ogm",
        "3g2",
        "3gp2",
        "mov",
        "wmv",
        "3gpp",
        "3p2",
        "divx",
        "f4v",
        "hdmov",
        "m4v",
        "mjpg",
        "mpeg4",
        "mpg2",
        "ogv",
        "ogx",
        "qtm",
        "rmvb",
        "rv",
        "vid",
        "vob",
        "vp6",
        "vp7",
        "xvid",
    )


    @Throws(IOException::class)
    private fun validateCopy(
        src: DocumentFile?,
        dstFileWrapper: DocumentFileWrapper2?,
    ) {
        if (src == null) {
            throw NullPointerException("Source must not be null")
        }
        if (dstFileWrapper == null) {
            throw NullPointerException("Destination must not be null")
        }
        // 1) Just in case.
        if (!src.exists()) {
            throw FileNotFoundException("Source '$src' does not exist")
        }
        // 2) If the source is a directory there is not much we can do.
        if (src.isDirectory()) {
            throw IOException("Source '$src' exists but is a directory")
        }
        // 3) Create the parent if needed.
        if (dstFileWrapper !is DocumentFileWrapper) {
            val dst_parent = dstFileWrapper.getParentFile2()
            // ensureDirectory is false also for an existing directory, so that case is accepted
            // through isDirectory.
            if (!dst_parent.ensureDirectory() && !dst_parent.isDirectory()) {
                throw IOException("Destination '$dst_parent' directory cannot be created")
            }
        }
    }

    /**
     * Copies a file to a new location preserving the file date.
     *
     *
     * The directory holding the destination file is created if it does not exist.
     * When both files are plain files, an existing destination file is overwritten
     * and the last modified date is copied with [File.setLastModified]; a failure
     * to set the date is not reported.
     *
     * @param src the source file to copy from
     * @param dst the destination file to write to
     * @param progress receives the progress in percent
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs during copying
     */
    @Throws(IOException::class)
    fun copyFile(
        src: File,
        dst: File,
        progress: ProgressListener,
    ) {
        // 1) Just in case.
        if (!src.exists()) {
            throw FileNotFoundException("Source '$src' does not exist")
        }
        // 2) If the source is a directory there is not much we can do.
        if (src.isDirectory) {
            throw IOException("Source '$src' exists but is a directory")
        }
        // 3) Check if the destination is not the same as the source
        if (src.canonicalPath == dst.canonicalPath) {
            throw IOException("Source '$src' and destination '$dst' are the same")
        }
        // 4) Create the parent if needed.
        val dst_parent = dst.parentFile
        if (dst_parent != null) {
            // mkdirs returns false when the directory already exists, which is accepted through
            // isDirectory.
            if (!dst_parent.mkdirs() && !dst_parent.isDirectory) {
                throw IOException("Destination '" + dst_parent + "' directory cannot be created")
            }
        }
        // 5) Fail if the destination exists but can not be written.
        if (dst.exists() && !dst.canWrite()) {
            throw IOException("Destination '$dst' exists but is read-only")
        }

        val context = App.getContext()
        val contentResolver = context.contentResolver
        // 6) Pick the copy method from the storage type of the destination directory.
        when ((storageProvider.value as DeviceStorage).getStorageMode(contentResolver, dst_parent!!)) {
            StorageMode.CONTENT_PROVIDER,
            StorageMode.READ_ONLY,
            -> {
                throw IOException("Destination file can not be created")
            }

            StorageMode.NORMAL -> {
                // Copy through file channels.
                var input: FileInputStream? = null
                var inputChannel: FileChannel? = null
                var output: FileOutputStream? = null
                var outputChannel: FileChannel? = null

                // The space check is skipped when the parent does not exist.
                if (dst_parent.exists() && (storageProvider.value as DeviceStorage).getAvailableSpace(
                        dst_parent
                    ) < src.length()
                ) {
                    throw Exceptions.NoSpaceLeft()
                }

                if (dst.exists() && dst.isDirectory) {
                    throw IOException("Destination '" + dst + "' exists but is a directory")
                }
                try {
                    input = FileInputStream(src)
                    // An existing destination file is truncated and overwritten.
                    output = FileOutputStream(dst)
                    inputChannel = input.channel
                    outputChannel = output.channel

                    // Copy all file contents in parts of at most 2 MiB.
                    val size = inputChannel.size()
                    var pos: Long = 0
                    var count: Long
                    while (pos < size) {
                        progress.onProgress((100 * pos / size).toInt())
                        // A 5 MiB file is sent as 2, 2 and 1 MiB, with progress reported as 0, 40
                        // and 80 before each part and 100 at the end. An empty file skips the loop
                        // and reports only 100.
                        count = if ((size - pos) > 2097152L) 2097152L else (size - pos)
                        // pos advances by what transferFrom actually moved, which can be less than
                        // count; the loop then asks again from the new position.
                        pos += outputChannel.transferFrom(inputChannel, pos, count)
                    }
                    progress.onProgress(100)
                } finally {
                    IoUtils.closeQuietly(outputChannel)
                    IoUtils.closeQuietly(output)
                    IoUtils.closeQuietly(inputChannel)
                    IoUtils.closeQuietly(input)
                }

                // 7) If the input and output file sizes do not match, throw an exception.
                if (src.length() != dst.length()) {
                    throw IOException("Failed to copy full contents from '" + src + "' to '" + dst + "'")
                }

                dst.setLastModified(src.lastModified())
            }

            StorageMode.STORAGE_ACCESS_FRAMEWORK -> {
                val dorcument = DataSource.createFile(dst, storageProvider.value)
                val buffer = BufferPool.obtain()
                var input: InputStream? = null
                var output: OutputStream? = null
                try {
                    input = FileInputStream(src)
                    output = dorcument.openOutputStream2(false)!!
                    IoUtils.copy(
                            input, output, buffer, progress, src.length()
                    )
                } finally {
                    IoUtils.closeQuietly(output)
                    IoUtils.closeQuietly(input)
                    BufferPool.release(buffer)
                }
            }

            else -> throw RuntimeException("the file move code should never end up here!!")
        }
    }

    /**
     * Deletes [target] and then its parent directories as long as they can be deleted.
     */
    fun deleteWithParents(target: File?) {
        if (target != null) {
            val documentFile = DataSource.fromFile(target, storageProvider.value)
            if (documentFile is DocumentFileWrapper) {
                // Directories are left to the background check so that only empty ones are
                // removed.
                if (!documentFile.isDirectory()) documentFile.delete()
                // check for parent directories
                Thread(ActivityComponent(21, (documentFile)), "DocFileEmptyDirCheckAndDelete").start()
            } else {
                var f: File? = target
                // File.delete fails on a non-empty directory, so the walk stops at the first
                // ancestor that still holds entries.
                while (f != null && f.delete()) {
                    f = f.parentFile
                }
            }
        }
    }

    /**
     * Deletes the files below [f] that were last modified before [threshold].
     * Returns whether everything below [f] was removed.
     */
    fun deleteOlderThan(f: File, threshold: Long): Boolean {
        // listFiles returns null when f is not a directory or cannot be read. allDeleted then
        // stays true, and a plain file is judged by its own date below.
        val files = f.listFiles()

        var allDeleted = true
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    if (!deleteOlderThan(file, threshold)) {
                        allDeleted = false
                    }
                } else {
                    if (file.lastModified() < threshold) {
                        file.delete()
                    } else {
                        allDeleted = false
                    }
                }
            }
        }

        if (allDeleted) {
            // A directory is removed once everything below it is gone, whatever its own date. A
            // file passed in directly is kept when it is not older than threshold.
            if (f.lastModified() >= threshold && !f.isDirectory) {
                return false
            }
            deleteWithParents(f)
        }

        return allDeleted
    }

    @JvmStatic
    fun getExtension(fullName: String): String {
        // Without a dot, lastIndexOf gives -1, so the whole name is returned: "README" gives
        // "readme" and "Photo.JPG" gives "jpg". Locale.ENGLISH keeps lowercasing independent of
        // the device locale.
        return fullName.substring(fullName.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
    }


    fun getStorage(): StorageProvider {
        return storageProvider.value
    }

    fun sanitizeFileName(filePath: String): String {
        var fileName = Regex("[\"\\*:\\<\\>\\?\\\\\\|]").replace(filePath, "")
        // Collapse doubled dots and spaces and drop spaces and dots next to a slash until nothing changes.
        while (true) {
            // Each replacement shortens the string, so the loop ends. "a...b" needs two passes:
            // "a..b", then "a.b". "dir/.x" becomes "dir/x".
            val replaced = fileName.replace("..", ".").replace("  ", " ").replace(" /", "/").replace("/.", "/")
            if (fileName == replaced) {
                break
            }
            fileName = replaced
        }

        // Trim control characters and spaces from both ends.
        var index = 0
        var endIndex = fileName.length - 1
        var spaceFound = false
        while (index <= endIndex) {
            // Every character up to and including the space counts, including control characters,
            // which is the same rule java.lang.String.trim uses.
            val isSpace = fileName[if (!spaceFound) index else endIndex] <= ' '
            if (!spaceFound) {
                if (!isSpace) spaceFound = true else index++
            } else {
                if (!isSpace) break else endIndex--
            }
        }

        val sanitizedFileName = fileName.subSequence(index, endIndex + 1).toString()

        // A name made only of removed or trimmed characters, such as "???" or "  ", throws
        // IllegalStateException.
        check(sanitizedFileName.isNotEmpty()) { "File Name $filePath results in a empty fileName!" }

        return sanitizedFileName
    }

    @JvmStatic
    fun isImageExtension(extension: String): Boolean {
        for (imageExtension in imageExtensions) {
            if (imageExtension.equals(extension, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isVideoExtension(extension: String): Boolean {
        for (videoExtension in videoExtensions) {
            if (videoExtension.equals(extension, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Copies [src] into [dst]. When the lengths match afterwards the source is removed
     * (from [cachedInstance] if given), otherwise the destination is deleted.
     */
    fun copyContents(
        src: DocumentFile,
        dst: DocumentFileWrapper2,
        progress: ProgressCallback? = null,
        cachedInstance: DocumentFileCache? = null,
    ) {
        val buffer = BufferPool.obtain()
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = src.openInputStream()
            outputStream = dst.openOutputStream2(false)
            // If either stream is missing, nothing is copied and the length comparison below
            // decides what is kept.
            if (outputStream != null && inputStream != null) {
                IoUtils.copy(
                    inputStream,
                    outputStream,
                    buffer,
                    progress,
                    src.getLength(false)
                )
            }
        } finally {
            IoUtils.closeQuietly(inputStream)
            IoUtils.closeQuietly(outputStream)
            BufferPool.release(buffer)
        }
        // The source is removed only when the lengths match; on a mismatch only the destination is
        // deleted.
        if (dst.getLength(true) == src.getLength(false)) {
            if (cachedInstance != null) {
                // delete it on cache (this is a move now)
                cachedInstance.removeFromCache(src)
            } else {
                // delete from the "original source"
                src.delete()
            }
        } else {
            // operation failed, remove the whole destination.
            dst.delete()
        }
    }

    /**
     * Moves a file.
     *
     *
     * When the destination file is on another file system, do a "copy and delete".
     *
     * @param srcFile  the file to be moved
     * @param destFile the destination file
     * @throws FileExistsException if the destination file exists
     * @throws IOException if the source or destination is invalid
     * @throws IOException if an error occurs moving the file
     */
    @Throws(IOException::class)
    fun moveFile(srcFile: File, destFile: File, progress: ProgressListener) {
        if (!srcFile.exists()) {
            throw FileNotFoundException("Source '$srcFile' does not exist")
        }
        if (srcFile.isDirectory) {
            throw IOException("Source '$srcFile' is a directory")
        }
        if (destFile.exists()) {
            throw FileExistsException("Destination '$destFile' already exists")
        }
        if (destFile.isDirectory) {
            throw IOException("Destination '$destFile' is a directory")
        }

        val context = App.getContext()
        val contentResolver = context.contentResolver
        val srcStorageMode = (storageProvider.value as DeviceStorage).getStorageMode(contentResolver, srcFile.parentFile)

        // A move needs a deletable source, so these modes are refused before anything is written.
        if (srcStorageMode == StorageMode.CONTENT_PROVIDER || srcStorageMode == StorageMode.READ_ONLY) {
            throw IOException("Source file can not be deleted")
        }

        val dstStorageMode = (storageProvider.value as DeviceStorage).getStorageMode(contentResolver, destFile.parentFile)

        if (dstStorageMode == StorageMode.CONTENT_PROVIDER || dstStorageMode == StorageMode.READ_ONLY) {
            throw IOException("Destination file can not be created")
        }

        if (srcStorageMode == StorageMode.NORMAL && dstStorageMode == StorageMode.NORMAL) {
            // When targeting SDK 30, rename is never tried and the move is always copy plus
            // delete. Otherwise a failed rename, for example across file systems, falls back to
            // the same copy.
            if (CompatFlags.isTargetingSdk30(App.getContext()) || !srcFile.renameTo(destFile)) {
                copyFile(srcFile, destFile, progress)
                // The source is deleted only after copyFile returned without throwing, so a failed
                // copy keeps the original.
                if (!srcFile.delete()) {
                    // Remove the copy so the failed move leaves no duplicate.
                    try {
                        if (destFile.isDirectory) FileOps.deleteDirectory(destFile)
                    } catch (e: Exception) {
                    }
                    try {
                        destFile.delete()
                    } catch (e: Exception) {
                    }
                    throw IOException("Failed to delete original file '$srcFile' after copy to '$destFile'")
                }
            }
        } else if (dstStorageMode == StorageMode.NORMAL && srcStorageMode == StorageMode.STORAGE_ACCESS_FRAMEWORK) {
            copyFile(srcFile, destFile, progress)
            // The source document is deleted only after the copy succeeded.
            StorageAccessUtils.getDocumentFile(
                    srcFile, context, srcFile.isFile, true
            )!!.delete()
        } else if (dstStorageMode == StorageMode.STORAGE_ACCESS_FRAMEWORK) {
            // copyContents throws nothing on a length mismatch. It deletes the destination and
            // keeps the source, so a source still present afterwards is reported as a failed move.
            val destDocFile = DataSource.createFile(destFile, storageProvider.value)
            copyContents(
                DataSource.fromFile(srcFile, storageProvider.value),
                destDocFile,
                progress
            )
            if (srcFile.exists()) {
                throw IOException("Failed to move '$srcFile' to '$destFile'")
            }
        } else {
            throw RuntimeException("the file move code should never end up here!!")
        }
    }

    fun showRenameDialog(mainContext: Context?, item: VaultMediaItem?, callback: (() -> Any?)?) {
        val input = EditText(mainContext)
        val currentName = item!!.displayName
        val currentNameAtIndexPos: String
        val pos: Int = currentName.lastIndexOf(".")
        // "IMG_1.jpg" is offered as "IMG_1"; a name without a dot is offered whole.
        currentNameAtIndexPos = if (pos != -1) {
            currentName.substring(0, pos)
        } else {
            currentName
        }
        input.setText(currentNameAtIndexPos)
        val alert = AlertDialog.Builder(mainContext!!)
        alert.setTitle(mainContext.getString(R.string.rename) + " " + item.displayName)
            .setView(input)
            .setPositiveButton(
                R.string.rename,
                RenameFileListener(input, item, mainContext, callback)
            )
            .setNegativeButton(R.string.cancel, DialogActionListener(0))

        val ad = alert.create()

        try {
            ad.show()
        } catch (e: Exception) {
            // Failures to show the dialog are ignored.
        }
    }

    /**
     * Drops the last extension of [displayName] when it is no media extension
     * but the remaining name ends in one.
     */
    fun stripMediaExtension(displayName: String): String {
        val fn = displayName
        val ext = getExtension(fn)
        val noFileExt = (!isImageExtension(ext) && !isVideoExtension(ext))
        if (noFileExt) {
            try {
                // For "clip.mp4.tmp" this returns "clip.mp4", and "photo.txt" stays unchanged. A
                // name without a dot makes substring(0, -1) throw, which is caught, so the name is
                // returned as is.
                val stripped = fn.substring(0, fn.lastIndexOf("."))
                val newext = getExtension(stripped)
                val hasImageType = isImageExtension(newext)
                val hasVideoType = isVideoExtension(newext)
                if (hasImageType || hasVideoType) {
                    return stripped
                }
            } catch (ignore: Exception) {
            }
        }
        return fn
    }

    /**
     * Copies [src] to a new file at [dst] without deleting the source.
     *
     * @param src            The source to be copied.
     * @param dst            The destination [File].
     * @param append         Passed on to the writer of the destination.
     * @param originalBuffer Extra bytes written after the copied content, if any.
     * @param cache          `true` to create the destination through a [DocumentFileCache].
     * @throws IOException if the copy fails.
     */
    @Throws(IOException::class)
    fun copyTo(
        src: DocumentFile,
        dst: File,
        append: Boolean,
        progress: ProgressCallback?,
        originalBuffer: ByteArrayOutputStream?,
        cache: Boolean
    ): DocumentFileWrapper2 {
        // saveOnDisk is false, so the source is always kept.
        return copyToNewFile(
            src,
            dst,
            false,
            append,
            progress,
            originalBuffer,
            cache
        )
    }

    val cache = HashMap<Any, Any>()

    @Throws(IOException::class)
    fun copyToNewFile(
        src: DocumentFile,
        destFile: File,
        saveOnDisk: Boolean,
        append: Boolean,
        progress: ProgressCallback?,
        originalBuffer: ByteArrayOutputStream?,
        cache: Boolean,
    ): DocumentFileWrapper2 {
        val targetDocFile: DocumentFileWrapper2
        if (cache) {
            // The destination is created through a new DocumentFileCache; a null result throws
            // NullPointerException.
            targetDocFile = DocumentFileCache().getFile(File(destFile.parentFile, destFile.name))!!
        } else {
            targetDocFile = DataSource.createFile(destFile, storageProvider.value)
        }
        // No cache instance is passed, so a removed source is deleted directly.
        copyData(src, targetDocFile, saveOnDisk, append, progress, originalBuffer, null)
        return targetDocFile
    }

    /**
     * Copies [source] into [targetDocFile] and appends [originalBuffer] if given.
     * With [saveOnDisk] the source is removed after a successful copy.
     */
    @Throws(IOException::class)
    fun copyData(
        source: DocumentFile,
        targetDocFile: DocumentFileWrapper2?,
        saveOnDisk: Boolean,
        append: Boolean,
        progress: ProgressCallback?,
        originalBuffer: ByteArrayOutputStream?,
        cachedInstance: DocumentFileCache?
    ) {
        val targetFile = targetDocFile!!.file
        val availableSpace = (storageProvider.value as DeviceStorage).getAvailableSpace(targetFile)

        var srcDocFileInput: SourceInfo? = null
        var writer: DocumentWriter? = null
        var byteArrayOutputStream: OutputStream? = null
        var targetDocFileOutput: OutputStream? = null
        try {
            val input = source.getSource()
            srcDocFileInput = input
            val skipReading = input.flag == append
            val canUseStorageAccessFramework =
                source !is DocumentFileWrapper && targetDocFile !is DocumentFileWrapper
            // The direct file path requires the source flag to equal append, so both sides agree
            // on the 8 extra bytes and the bytes can be moved as they are. It is also never taken
            // when targeting SDK 30. This path returns without the length check below.
            if (skipReading && canUseStorageAccessFramework && source is DocumentFileWrapper2 &&
                !CompatFlags.isTargetingSdk30(App.getContext())
            ) {
                // Both sides are plain files: work on the files directly.
                if (availableSpace <= source.getLength(false)) {
                    throw Exceptions.NoSpaceLeft()
                }
                if (saveOnDisk) {
                    // The buffer is written into the source first, so the following move carries
                    // it to the target.
                    if (originalBuffer != null) {
                        val sourceOutput = source.openOutputStream2(true)!!
                        byteArrayOutputStream = sourceOutput
                        originalBuffer.writeTo(sourceOutput)
                        sourceOutput!!.flush()
                    }
                    FileOps.moveFile(source.file, targetFile, progress)
                    if (cachedInstance != null) {
                        cachedInstance.removeFromCache(source)
                    } else {
                        source.delete()
                    }
                } else if (originalBuffer == null) {
                    FileOps.copyFile(source.file, targetFile, progress)
                } else {
                    val output = targetDocFile.openOutputStream2(false)!!
                    targetDocFileOutput = output
                    val sourceFile = source.file
                    FileInputStream(sourceFile).use {
                        // The copy uses a 64 KiB buffer of its own instead of one from BufferPool.
                        IoUtils.copy(it, output, ByteArray(65536), progress, sourceFile.length())
                    }
                    originalBuffer.writeTo(output)
                    output!!.flush()
                }
                return
            }

            if (availableSpace <= source.getLength(false)) {
                throw Exceptions.NoSpaceLeft()
            }
            // The parent is created only after the space check passed.
            validateCopy(source, targetDocFile)
            val openedWriter = targetDocFile.openWriter(append)
            writer = openedWriter
            val buffer = BufferPool.obtain()
            val bufferedOutput = openedWriter.bufferedOutput
            try {
                IoUtils.copy(input, bufferedOutput, buffer, progress, source.getLength(false))
            } finally {
                BufferPool.release(buffer)
            }
            val byteArrayLength = if (originalBuffer != null) {
                originalBuffer.writeTo(bufferedOutput)
                originalBuffer.size().toLong()
            } else {
                0L
            }
            bufferedOutput?.flush()
            openedWriter.output?.flush()
            // The writer is closed before the target length is read so every buffered byte is
            // counted. The later closeQuietly in finally then runs on a closed writer.
            openedWriter.close()
            // Sources and targets with the flag set carry 8 extra bytes.
            val inputSrcLen = source.getLength(false) - if (input.flag) 8 else 0
            val dstFileLen = targetDocFile.getLength(true) - (if (!append) 0 else 8) - byteArrayLength
            if (inputSrcLen != dstFileLen) {
                throw IOException("Failed to copy full contents from '$source' to '$targetDocFile'")
            }
            // The source is removed only after the length check passed, so a short copy leaves it
            // in place.
            if (saveOnDisk) {
                if (cachedInstance != null) {
                    cachedInstance.removeFromCache(source)
                } else {
                    source.delete()
                }
            }
        } finally {
            IoUtils.closeQuietly(srcDocFileInput)
            IoUtils.closeQuietly(writer)
            IoUtils.closeQuietly(byteArrayOutputStream)
            IoUtils.closeQuietly(targetDocFileOutput)
        }
    }

}
