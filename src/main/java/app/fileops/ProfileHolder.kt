package app.fileops

import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * A stored item known only by its content uri (no readable file), read and removed through the
 * ContentResolver. It has no parent and no children.
 */
class ProfileHolder(val uri: Uri) : StorageEntry() {

    override val isDocumentTree: Boolean
        get() = false

    override fun delete(): Boolean {
        return try {
            contentResolver2.delete(uri, null, null) > 0
        } catch (e: Exception) {
            false
        }
    }

    override fun exists(): Boolean {
        return try {
            contentResolver2.openAssetFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun getSource(): InputStreamHolder = InputStreamHolder(openInputStream(), getLength(false))

    override fun getName2(): String {
        try {
            contentResolver2.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0)
                }
            }
        } catch (e: Exception) {
        }
        return uri.lastPathSegment ?: uri.toString()
    }

    override fun getParentFile2(): StorageEntry? = null

    override fun isDirectory(): Boolean = false

    /**
     * The provider's size column, else the length of its file descriptor, else -1.
     */
    override fun getLength(refresh: Boolean): Long {
        try {
            contentResolver2.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0)
                }
            }
        } catch (e: Exception) {
        }
        return try {
            contentResolver2.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        } catch (e: Exception) {
            -1L
        }
    }

    override fun listFiles2(): ArrayList<DocumentFileWrapper2> = ArrayList()

    override fun ensureDirectory(): Boolean = false

    override fun openInputStream(): InputStream? {
        return try {
            contentResolver2.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        }
    }

    override fun toString(): String = uri.toString()
}
