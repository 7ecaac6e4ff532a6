package app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.brivinor.database.DatabaseHelper.Companion.dropTables
import com.brivinor.database.DatabaseHelper.Companion.makeTables

class DatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        makeTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Example: upgrading from 4 drops and recreates all tables, upgrading from 8 patches
        // Media, and upgrading from 11 or above runs nothing.
        if (oldVersion < 6) {
            dropTables(db)
            makeTables(db)
        } else if (oldVersion < 11) {
            // ALTER TABLE ADD COLUMN fails on a column that already exists, so each add is guarded
            // by a check.
            if (!hasColumn(db, "width")) {
                db.execSQL("ALTER TABLE Media ADD COLUMN width INTEGER")
            }
            if (!hasColumn(db, "height")) {
                db.execSQL("ALTER TABLE Media ADD COLUMN height INTEGER")
            }
            if (!hasColumn(db, "gdrive_id")) {
                db.execSQL("ALTER TABLE Media ADD COLUMN gdrive_id TEXT")
            }
            // Sets size to -1 and hash to NULL on every row, but sets width and height to -1 only
            // on rows whose orientation is non-zero.
            db.execSQL("UPDATE Media SET _size = -1")
            db.execSQL("UPDATE Media SET hash = NULL")
            db.execSQL("UPDATE Media SET width = -1, height = -1 WHERE orientation != 0")
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        dropTables(db)
        makeTables(db)
    }

    companion object {
        /**
         * Always inspects the Media table, whichever column is asked for. The name match is exact
         * and case-sensitive, and a null column never matches.
         */
        fun hasColumn(db: SQLiteDatabase, column: String?): Boolean {
            val rawQuery = db.rawQuery("PRAGMA table_info(Media)", null)
            rawQuery.moveToFirst()
            var found = false
            do {
                // Column 1 of table_info holds the column name
                if (rawQuery.getString(1) == column) {
                    found = true
                }
            } while (rawQuery.moveToNext())
            rawQuery.close()
            return found
        }
    }
}
