/*
 * Defines and maintains the SQLite schema for a single "Media" table holding MediaStore-style
 * image and video metadata plus sync fields such as path, hash, collection and deleted, missing
 * and synced flags. Opening the helper triggers onCreate, onUpgrade or onDowngrade, which build,
 * migrate or rebuild the table through the private makeTables, dropTables and
 * addWidthHeightColumns helpers. getDatabaseHelper retries the first open until it succeeds.
 * MediaColumnIndex resolves column positions from a cursor once, so rows can be read by index.
 */
package com.brivinor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "media.db";

  /**
   * Any version change reaches onUpgrade or onDowngrade; onUpgrade handles old versions 1 to 6 as
   * distinct cases.
   */
  private static final int DATABASE_VERSION = 7;

  public static final String tableName = "Media";

  public static final String DB_VERSION_ID = "version_id";

  public static final String DB_COLLECTION = "collection";

  public static final String DB_EXTENSION = "extension";

  public static final String DB_URI = "uri";

  public static final String DB_PATH = "path";

  public static final String DB_HASH = "hash";

  public static final String DB_IS_DELETED = "is_deleted";

  public static final String DB_IS_MISSING = "is_missing";

  public static final String DB_IS_SYNCED = "is_SYNCED";

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Builds the CREATE TABLE statement by appending one "name TYPE, " fragment per column; "IF NOT
   * EXISTS" makes a call against an existing table do nothing.
   */
  private static void makeTables(SQLiteDatabase db) {
    String tableStructure = "CREATE TABLE IF NOT EXISTS " + tableName;
    String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    columns += DB_PATH + " TEXT NOT NULL, ";
    columns += DB_URI + " TEXT, ";
    columns += DB_HASH + " BLOB, ";
    columns += DB_COLLECTION + " INTEGER, ";
    columns += DB_VERSION_ID + " INTEGER DEFAULT (0), ";
    columns += DB_EXTENSION + " TEXT, ";
    columns += DB_IS_DELETED + " INTEGER DEFAULT (0), ";
    columns += DB_IS_SYNCED + " INTEGER DEFAULT (0), ";
    columns += DB_IS_MISSING + " INTEGER DEFAULT (0), ";
    // A second row with the same DATA value fails the insert and, because of ROLLBACK, undoes the
    // whole enclosing transaction, not just that statement.
    columns += Images.Media.DATA + " TEXT UNIQUE ON CONFLICT ROLLBACK, ";
    columns += Images.Media.TITLE + " TEXT COLLATE NOCASE, ";
    columns += Images.Media.MIME_TYPE + " TEXT, ";
    columns += Images.Media.SIZE + " INTEGER, ";
    columns += Images.Media.DISPLAY_NAME + " TEXT COLLATE NOCASE, ";
    columns += Images.Media.DATE_ADDED + " INTEGER, ";
    columns += Images.Media.DATE_MODIFIED + " INTEGER, ";
    columns += Images.Media.DATE_TAKEN + " INTEGER, ";
    columns += Images.Media.DESCRIPTION + " TEXT COLLATE NOCASE, ";
    columns += Images.Media.IS_PRIVATE + " INTEGER, ";
    columns += Images.Media.LATITUDE + " DOUBLE, ";
    columns += Images.Media.LONGITUDE + " DOUBLE, ";
    columns += Images.Media.MINI_THUMB_MAGIC + " INTEGER, ";
    columns += Images.Media.ORIENTATION + " INTEGER, ";
    columns += Images.Media.BUCKET_ID + " INTEGER, ";
    columns += Video.Media.ALBUM + " TEXT COLLATE NOCASE, ";
    columns += Video.Media.ARTIST + " TEXT COLLATE NOCASE, ";
    columns += Video.Media.BOOKMARK + " INTEGER, ";
    columns += Video.Media.DURATION + " INTEGER, ";
    columns += Video.Media.LANGUAGE + " TEXT COLLATE NOCASE, ";
    columns += Video.Media.RESOLUTION + " TEXT COLLATE NOCASE, ";
    columns += Video.Media.TAGS + " TEXT COLLATE NOCASE, ";
    columns += "width" + " INTEGER, ";
    columns += "height" + " INTEGER, ";
    columns += "gdrive_id" + " TEXT, ";
    columns += ");";
    // Strips the comma left by the last fragment, so "gdrive_id TEXT, );" becomes "gdrive_id
    // TEXT);".
    columns = columns.replace(", );", ");");
    // endTransaction in finally commits only if setTransactionSuccessful was reached; if execSQL
    // throws, the transaction is rolled back and the exception still propagates.
    try {
      db.beginTransaction();
      db.execSQL(tableStructure + columns);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private static void dropTables(SQLiteDatabase db) {
    String dropSQL = "DROP TABLE IF EXISTS " + tableName;
    try {
      db.beginTransaction();
      db.execSQL(dropSQL);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Each failed open sleeps 250 ms, so ten failures take about 2.5 s before the final unguarded
   * attempt.
   */
  public static DatabaseHelper getDatabaseHelper(Context context) {
    DatabaseHelper helper = new DatabaseHelper(context);
    boolean complete = false;
    int failures = 0;
    // Retry opening the database; after ten failures let the exception propagate
    do {
      SQLiteDatabase db = null;
      try {
        db = helper.getWritableDatabase();
        complete = true;
      } catch (Exception e) {
        SystemClock.sleep(250);
        ++failures;
      } finally {
        if (failures > 9 && db == null) {
          db = helper.getWritableDatabase();
        }
      }

      // The open handle exists only to confirm the database can be created or migrated; closing it
      // leaves the returned helper to reopen on its next getWritableDatabase or
      // getReadableDatabase call.
      if (complete) {
        db.close();
      }
    } while (!complete);
    return helper;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    makeTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    switch (oldV) {
      case 6:
        addWidthHeightColumns(db);
        break;
      case 5:
      case 4:
      case 3:
      case 2:
      case 1:
        dropTables(db);
        makeTables(db);
        break;
      default:
        break;
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
    dropTables(db);
    makeTables(db);
  }

  /**
   * Plain ALTER TABLE statements without IF NOT EXISTS; if either column already exists, execSQL
   * throws and the upgrade fails.
   */
  private void addWidthHeightColumns(SQLiteDatabase db) {
    String sql_width = "ALTER TABLE " + tableName + " ADD COLUMN " + "width" + " INTEGER";
    String sql_height = "ALTER TABLE " + tableName + " ADD COLUMN " + "height" + " INTEGER";
    db.execSQL(sql_width);
    db.execSQL(sql_height);
  }

  /**
   * Column positions looked up once from a cursor's projection, so callers can read each row by
   * index without repeated name lookups.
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

    public final int COLLECTION;

    public final int ORIENTATION;

    public final int URI;

    public final int HASH;

    public final int VERSION_ID;

    public final int BUCKET_ID;

    public final int IS_DELETED;

    public final int IS_SYNCED;

    public final int IS_MISSING;

    public final int WIDTH;

    public final int HEIGHT;

    /**
     * Cursor.getColumnIndex returns -1 for any column absent from the projection, so a field can
     * hold -1 when the query selected fewer columns.
     */
    public MediaColumnIndex(Cursor cursor) {
      _ID = cursor.getColumnIndex(Images.Media._ID);
      DISPLAY_NAME = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
      DATA = cursor.getColumnIndex(Images.Media.DATA);
      DATE_ADDED = cursor.getColumnIndex(Images.Media.DATE_ADDED);
      DATE_MODIFIED = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);
      DATE_TAKEN = cursor.getColumnIndex(Images.Media.DATE_TAKEN);
      TITLE = cursor.getColumnIndex(Images.Media.TITLE);
      SIZE = cursor.getColumnIndex(Images.Media.SIZE);
      MIME_TYPE = cursor.getColumnIndex(Images.Media.MIME_TYPE);
      PATH = cursor.getColumnIndex(DB_PATH);
      COLLECTION = cursor.getColumnIndex(DB_COLLECTION);
      ORIENTATION = cursor.getColumnIndex(Images.Media.ORIENTATION);
      URI = cursor.getColumnIndex(DB_URI);
      HASH = cursor.getColumnIndex(DB_HASH);
      VERSION_ID = cursor.getColumnIndex(DB_VERSION_ID);
      BUCKET_ID = cursor.getColumnIndex(Images.Media.BUCKET_ID);
      IS_DELETED = cursor.getColumnIndex(DB_IS_DELETED);
      IS_SYNCED = cursor.getColumnIndex(DB_IS_SYNCED);
      IS_MISSING = cursor.getColumnIndex(DB_IS_MISSING);
      WIDTH = cursor.getColumnIndex("width");
      HEIGHT = cursor.getColumnIndex("height");
    }
  }
}
