/*
 * Stores media records in a SQLite table named Media whose columns mirror the platform MediaStore
 * columns, and opens cursors over the MediaStore image and video collections on external storage.
 * getDatabaseHelper opens and closes a writable database once, so the table is created or upgraded
 * before callers use the returned helper. MediaColumnIndex looks up column positions once, from
 * either a cursor or an InsertHelper, so row loops can read or bind values by index.
 * getMediaCursor keeps retrying until a query of the Media table returns a cursor.
 */
package com.wellenor.vault.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String tag = "Vaulty-DatabaseHelper";
	private static final String DATABASE_NAME = "db";
	private static final int DATABASE_VERSION = 2;

	public static ArrayList<Cursor> getContentProviderCursors(Context context) {
		ContentResolver cr = context.getContentResolver();
		ArrayList<Cursor> cursors = new ArrayList<Cursor>();
		Uri extUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// A literal column aliased "uri", holding the collection's content URI string, comes
		// before "*", so each returned row carries the URI of the collection it came from.
		cursors.add(cr.query(extUri, new String[] {"'"+extUri.toString()+"' as uri","*"}, null, null, null));
		Uri intUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		extUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		cursors.add(cr.query(extUri, new String[] {"'"+extUri.toString()+"' as uri","*"}, null, null, null));
		intUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		return cursors;
	}
	
	/**
	 * Holds the position of each known column, looked up once so loops over many rows do not
	 * repeat name lookups.
	 */
	public static class MediaColumnIndex {
		public final int _ID;
		public final int DISPLAY_NAME;
		public final int DATA;
		public final int DATE_ADDED;
		public final int DATE_MODIFIED;
		public final int DATE_TAKEN;
		public final int TITLE;
		public final int SIZE;
		public final int MIME_TYPE;
		public final int PATH;
		public final int ORIENTATION;
		public final int URI;
		public final int HASH;
		/**
		 * Cursor.getColumnIndex returns -1 for any column the cursor lacks, so callers should
		 * check for -1 before reading a field that a given source may not have.
		 */
		public MediaColumnIndex(Cursor c) {
			_ID = c.getColumnIndex(BaseColumns._ID);
			DISPLAY_NAME = c.getColumnIndex(MediaColumns.DISPLAY_NAME);
			DATA = c.getColumnIndex(MediaColumns.DATA);
			DATE_ADDED = c.getColumnIndex(MediaColumns.DATE_ADDED);
			DATE_MODIFIED = c.getColumnIndex(MediaColumns.DATE_MODIFIED);
			DATE_TAKEN = c.getColumnIndex(Images.Media.DATE_TAKEN);
			TITLE = c.getColumnIndex(MediaColumns.TITLE);
			SIZE = c.getColumnIndex(MediaColumns.SIZE);
			MIME_TYPE = c.getColumnIndex(MediaColumns.MIME_TYPE);
			PATH = c.getColumnIndex("path");
			ORIENTATION = c.getColumnIndex("orientation");
			URI = c.getColumnIndex("uri");
			HASH = c.getColumnIndex("hash");
		}
		/**
		 * These indexes come from the InsertHelper's target table and are meant for binding values
		 * when inserting rows into it.
		 */
		public MediaColumnIndex(DatabaseUtils.InsertHelper ih) {
			_ID = ih.getColumnIndex(BaseColumns._ID);
			DISPLAY_NAME = ih.getColumnIndex(MediaColumns.DISPLAY_NAME);
			DATA = ih.getColumnIndex(MediaColumns.DATA);
			DATE_ADDED = ih.getColumnIndex(MediaColumns.DATE_ADDED);
			DATE_MODIFIED = ih.getColumnIndex(MediaColumns.DATE_MODIFIED);
			DATE_TAKEN = ih.getColumnIndex(Images.Media.DATE_TAKEN);
			TITLE = ih.getColumnIndex(MediaColumns.TITLE);
			SIZE = ih.getColumnIndex(MediaColumns.SIZE);
			MIME_TYPE = ih.getColumnIndex(MediaColumns.MIME_TYPE);
			PATH = ih.getColumnIndex("path");
			ORIENTATION = ih.getColumnIndex("orientation");
			URI = ih.getColumnIndex("uri");
			HASH = ih.getColumnIndex("hash");
		}
	}
	
	public static DatabaseHelper getDatabaseHelper(Context context) {
		LogMethods.logMethod(tag);
		DatabaseHelper out = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		boolean success = false;
		int trys = 0;
		// Each failed open sleeps 250 ms; after the tenth failure trys is 10, so the open is then
		// called outside the try and its exception reaches the caller instead of being retried.
		do {
			try {
				db = out.getWritableDatabase();
				success = true;
			} catch (Exception e) {
				trys++;
				SystemClock.sleep(250);
			}
			if(trys > 9) {
				db = out.getWritableDatabase(); //get the real error
			}
		} while (!success);
		
		// Only the helper is returned, and later getReadableDatabase or getWritableDatabase calls
		// on it open the database again.
		db.close();
		return out;
	}
	
	private static void makeV2Tables(SQLiteDatabase db) {
		String createTableCommand = "CREATE TABLE IF NOT EXISTS Media (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		createTableCommand += "path TEXT NOT NULL, ";
		createTableCommand += "hash TEXT, ";
		createTableCommand += "uri TEXT, ";
		// A second row with the same _data value aborts the statement and rolls back the
		// surrounding transaction.
		createTableCommand += "_data TEXT UNIQUE ON CONFLICT ROLLBACK, ";
		createTableCommand += "title TEXT COLLATE NOCASE, ";
		createTableCommand += "mime_type TEXT, ";
		createTableCommand += "_size INTEGER, ";
		createTableCommand += "_display_name TEXT COLLATE NOCASE, ";
		createTableCommand += "date_added INTEGER, ";
		createTableCommand += "date_modified INTEGER, ";
		createTableCommand += "datetaken INTEGER, ";
		createTableCommand += "description TEXT COLLATE NOCASE, ";
		createTableCommand += "isprivate INTEGER, ";
		createTableCommand += "latitude DOUBLE, ";
		createTableCommand += "longitude DOUBLE, ";
		createTableCommand += "mini_thumb_magic INTEGER, ";
		createTableCommand += "orientation INTEGER, ";
		createTableCommand += "album TEXT COLLATE NOCASE, ";
		createTableCommand += "artist TEXT COLLATE NOCASE, ";
		createTableCommand += "bookmark INTEGER, ";
		createTableCommand += "duration INTEGER, ";
		createTableCommand += "language TEXT COLLATE NOCASE, ";
		createTableCommand += "resolution TEXT COLLATE NOCASE, ";
		createTableCommand += "tags TEXT COLLATE NOCASE, ";
		// Every column clause ends with ", ", so the trailing ", );" is rewritten to ");" to keep
		// the SQL valid.
		createTableCommand += ");";
		createTableCommand = createTableCommand.replace(", );", ");");
		db.execSQL(createTableCommand);
	}
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public Cursor getMediaCursor() {
		Cursor out = null;
		// There is no retry limit: each failure sleeps 50 ms, an interrupt is ignored, and the
		// caller blocks until a query succeeds.
		do {
			try {
				out = getReadableDatabase().query("Media", null, null, null, null, null, null);
			} catch (Exception e) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
				}
			}
		} while(out == null);
		return out;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogMethods.logMethod(tag);
		makeV2Tables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogMethods.logMethod(tag);
		// Versions 0 and 1 fall through to the same branch, which drops the old Images, Videos and
		// Vaults tables and creates Media without copying their rows.
		switch (oldVersion) {
		case 0:
		case 1:
			db.execSQL("drop table if exists Images;");
			db.execSQL("drop table if exists Videos;");
			db.execSQL("drop table if exists Vaults;");
			makeV2Tables(db);
			break;
		}
	}
}
