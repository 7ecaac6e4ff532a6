/*
 * Defines a storage entry that may or may not belong to a document tree, and builds shared
 * operations on its abstract ones. deleteRecursively and getTotalSize walk the children returned
 * by listFiles2, and contentResolver2 reads the resolver from App.context on each use.
 */
package app.fileops

import com.brivinor.lightspeed.App
import com.brivinor.di.storage.StorageProvider
import com.brivinor.storage.DataSource
import android.content.ContentResolver
import java.io.File
import java.io.IOException
import java.io.InputStream

abstract class StorageEntry {
    val lazyDelegate = lazy { FileUtils.getStorage() }

    abstract val isDocumentTree: Boolean

    abstract fun delete(): Boolean

    abstract fun exists(): Boolean

    abstract fun getSource(): InputStreamHolder

    abstract fun getName2(): String

    abstract fun getParentFile2(): StorageEntry?

    abstract fun isDirectory(): Boolean

    abstract fun getLength(refresh: Boolean): Long

    abstract fun listFiles2(): ArrayList<DocumentFileWrapper2>

    abstract fun ensureDirectory(): Boolean

    abstract fun openInputStream(): InputStream?

    companion object {
        val contentResolver2: ContentResolver
            get() {
                val context = App.context
                return context.contentResolver
            }

        fun fromFile(file: File, storage: StorageProvider): DocumentFileWrapper2 = DataSource.fromFile(file, storage)
    }

    fun children(): ArrayList<DocumentFileWrapper2> = listFiles2()

    fun size(): Long = getTotalSize()

    /**
     * Throws for a missing entry or a non-directory before deleting anything. Only direct children
     * are passed to DataSource.forceDelete; this entry itself stays.
     */
    fun deleteRecursively() {
        if (!exists()) {
            throw IllegalArgumentException("$this does not exist")
        }
        if (!isDirectory()) {
            throw IllegalArgumentException("$this is not a directory")
        }
        // Keeps deleting after a failure and rethrows the last one
        var exception: IOException? = null
        for (file in listFiles2()) {
            try {
                DataSource.forceDelete(file)
            } catch (e: IOException) {
                exception = e
            }
        }
        if (exception != null) throw exception
    }

    /**
     * Sums lengths recursively: a directory holding a 10-byte file and a subdirectory with a
     * 5-byte file gives 15, and an empty directory gives 0.
     */
    fun getTotalSize(): Long {
        if (!isDirectory()) {
            return getLength(false)
        }

        var size = 0L
        for (nestedFile in listFiles2()) {
            size += nestedFile.getTotalSize()
        }
        return size
    }
}
