package com.brivinor.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun createsTheMediaTableThatItsColumnIndexReads() {
        val db = DatabaseHelper.getDatabaseHelper(context).writableDatabase
        db.insert(DatabaseHelper.tableName, null, ContentValues().apply {
            put(DatabaseHelper.DB_PATH, "/vault/a.jpg")
            put("_data", "/vault/a.jpg")
            put("width", 640)
        })
        db.query(DatabaseHelper.tableName, null, null, null, null, null, null).use { cursor ->
            val index = DatabaseHelper.MediaColumnIndex(cursor)
            assertTrue(cursor.moveToFirst())
            assertEquals("/vault/a.jpg", cursor.getString(index.PATH))
            assertEquals(640, cursor.getInt(index.WIDTH))
            assertEquals(0, cursor.getInt(index.IS_DELETED))
        }
    }

    @Test
    fun upgradeFromVersionSixKeepsRowsAndAddsTheSizeColumns() {
        val file = context.getDatabasePath("media.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE Media (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, _data TEXT)")
            old.execSQL("INSERT INTO Media (path, _data) VALUES ('/vault/b.jpg', '/vault/b.jpg')")
            old.version = 6
        }
        val db = DatabaseHelper(context).readableDatabase
        db.rawQuery("SELECT path, width, height FROM Media", null).use { cursor ->
            assertTrue(cursor.moveToFirst())
            assertEquals("/vault/b.jpg", cursor.getString(0))
            assertTrue(cursor.isNull(1) && cursor.isNull(2))
        }
    }
}
