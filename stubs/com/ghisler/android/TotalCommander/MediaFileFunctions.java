package com.ghisler.android.TotalCommander;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

/**
 * Stands in for Total Commander's MediaFileFunctions (not published as a library): writes and
 * deletes files on storage the app may not write directly, through the MediaStore's files table,
 * which names each file by its path. Failures of the provider give null or false.
 */
public final class MediaFileFunctions {
    private MediaFileFunctions() {
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * The MediaStore row of the file at fullname, or null when it has none.
     */
    public static Uri getFileUri(ContentResolver cr, String fullname) {
        Cursor cursor = null;
        try {
            cursor = cr.query(filesUri(), new String[]{BaseColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{fullname}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri(), cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static Uri getOrInsertFileUri(ContentResolver cr, String fullname) {
        Uri uri = getFileUri(cr, fullname);
        if (uri != null) {
            return uri;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, fullname);
            return cr.insert(filesUri(), values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Deletes the file at fullname through its MediaStore row (made first when missing). True when
     * the file is gone afterwards.
     */
    public static boolean deleteViaContentProvider(ContentResolver cr, String fullname) {
        Uri uri = getOrInsertFileUri(cr, fullname);
        if (uri == null) {
            return false;
        }
        try {
            cr.delete(uri, null, null);
        } catch (RuntimeException e) {
            return false;
        }
        return !new File(fullname).exists();
    }

    /**
     * A stream that writes the file at fullname through its MediaStore row (made first when
     * missing), or null when the provider refuses.
     */
    public static OutputStream getOutputStreamViaContentProvider(ContentResolver cr, String fullname) {
        Uri uri = getOrInsertFileUri(cr, fullname);
        if (uri == null) {
            return null;
        }
        try {
            return cr.openOutputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
