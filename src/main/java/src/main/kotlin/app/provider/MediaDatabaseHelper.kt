/*
 * Creates the Media table when the database is first made: one row per item, keyed by an
 * autoincrement _id, with a unique _data column and text columns that compare without case.
 */
package app.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MediaDatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {
    override fun onCreate(db: SQLiteDatabase) {
        // Every column ends with a comma, so the last one leaves ", );", which the replace turns
        // into ");". A duplicate _data value triggers ON CONFLICT ROLLBACK, which undoes the
        // caller's whole transaction.
        val query = ("CREATE TABLE IF NOT EXISTS Media (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_data TEXT UNIQUE ON CONFLICT ROLLBACK, title TEXT COLLATE NOCASE, " +
                "mime_type TEXT, _size INTEGER, _display_name TEXT COLLATE NOCASE, " +
                "date_added INTEGER, date_modified INTEGER, " +
                "datetaken INTEGER, " +
                "description TEXT COLLATE NOCASE, " +
                "isprivate INTEGER, " +
                "latitude DOUBLE, " +
                "longitude DOUBLE, " +
                "mini_thumb_magic INTEGER, " +
                "orientation INTEGER, " +
                "bucket_id INTEGER, " +
                "album TEXT COLLATE NOCASE, " +
                "artist TEXT COLLATE NOCASE, " +
                "bookmark INTEGER, " +
                "duration INTEGER, " +
                "language TEXT COLLATE NOCASE, " +
                "resolution TEXT COLLATE NOCASE, " +
                "tags TEXT COLLATE NOCASE, " +
                "width INTEGER, " +
                "height INTEGER, " +
                ");").replace(", );", ");")
        try {
            db.beginTransaction()
            db.execSQL(query)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * No migration is done, so a higher version number leaves the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
