package app.multi

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Reads one column of one document from its provider. A missing row, a null value or a failing
 * provider gives the default.
 */
object DocumentQueries {
    fun queryForString(context: Context, uri: Uri, column: String, defaultValue: String? = null): String? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, arrayOf(column), null, null, null)
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0)
            }
            return defaultValue
        } catch (e: Exception) {
            return defaultValue
        } finally {
            cursor?.close()
        }
    }

    fun queryForLong(context: Context, uri: Uri, column: String, defaultValue: Long): Long {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, arrayOf(column), null, null, null)
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0)
            }
            return defaultValue
        } catch (e: Exception) {
            return defaultValue
        } finally {
            cursor?.close()
        }
    }
}
