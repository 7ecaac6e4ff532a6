package app.fileops

import android.content.Context
import com.brivinor.storage.StorageAccessFrameworkUtil
import java.io.File

/**
 * The storage access framework document of a file on a volume the app was granted.
 */
object StorageAccessUtils {
    fun getDocumentFile(file: File, context: Context, isDirectory: Boolean, createDirectories: Boolean) =
        StorageAccessFrameworkUtil.getDocumentFile(file, context, isDirectory, createDirectories)

    fun findDocumentFile(file: File, context: Context, isDirectory: Boolean, createDirectories: Boolean) =
        getDocumentFile(file, context, isDirectory, createDirectories)
}
