package app.mediastore

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds and removes MediaStore rows by file path.
 */
object MediaStoreCompat {

    private fun filesUri(): Uri = MediaStore.Files.getContentUri("external")

    /**
     * The content uri of the MediaStore row whose _data is path, or null when there is none or the
     * query is refused.
     */
    @JvmStatic
    fun getContentUri(resolver: ContentResolver, path: String): Uri? {
        val uri = filesUri()
        try {
            resolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(path),
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(uri, cursor.getLong(0))
                }
            }
        } catch (ignored: SecurityException) {
        } catch (ignored: IllegalArgumentException) {
        }
        return null
    }

    /**
     * Deletes the MediaStore rows of path (and with them the file, where the MediaStore owns it).
     * Returns the number of rows removed, 0 when refused.
     */
    @JvmStatic
    fun delete(resolver: ContentResolver, path: String): Int {
        return try {
            resolver.delete(filesUri(), MediaStore.MediaColumns.DATA + "=?", arrayOf(path))
        } catch (e: SecurityException) {
            0
        } catch (e: UnsupportedOperationException) {
            0
        } catch (e: IllegalArgumentException) {
            0
        }
    }
}
