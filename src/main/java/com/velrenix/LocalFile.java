/*
 * Represents one local media record read from a database cursor row: the file on disk, its
 * collection, its orientation and a version number. whoUpdated compares that version number with a
 * remote copy's version to decide which side is newer. getBase64String packs the path, collection,
 * orientation and version into an encoded tag, the same kind of tag a remote file exposes.
 */
package com.velrenix;

import android.database.Cursor;

import com.brivinor.database.DatabaseHelper;
import app.media3.EncodedMediaTag;

import java.io.File;

public class LocalFile {
    public final int ID;
    public final String path;
    public final int collection;
    public final int orientation;
    public final int versionId;
    public boolean isDeleted;
    public final boolean isSynced;
    public final boolean isMissing;

    public File filePath;
    /**
     * -1 marks a size that has not been measured yet; getSize replaces it on the first call.
     */
    private long size = -1;


    public LocalFile(Cursor cursor, DatabaseHelper.MediaColumnIndex index) {
        this.ID= cursor.getInt(index._ID);
        this.filePath = new File(cursor.getString(index.DATA));
        this.orientation = cursor.getInt(index.ORIENTATION);
        this.path = cursor.getString(index.PATH);
        this.collection = cursor.getInt(index.COLLECTION);
        this.versionId = cursor.getInt(index.VERSION_ID);
        // These flags are stored as integers in the database, and any nonzero value reads as true.
        this.isDeleted = cursor.getInt(index.IS_DELETED) != 0;

        this.isSynced = cursor.getInt(index.IS_SYNCED) != 0;

        this.isMissing = cursor.getInt(index.IS_MISSING) != 0;
    }

    public long getSize() {
        if (size == -1) {
            // File.length returns 0 for a missing file, so that 0 is cached and the file is not
            // read again.
            size = getFile().length();
        }
        return size;
    }

    public String getBase64String() {
        return (new EncodedMediaTag(path, collection, orientation, versionId)).getBase64String();
    }

    public File getFile() {
        return filePath;
    }

    /**
     * The remote version is unboxed into an int, so it must be non-null. For example, local 5
     * against remote 3 gives LOCAL_UPDATED, 3 against 5 gives REMOTE_UPDATED, and equal versions
     * give NO_UPDATE.
     */
    public whoUpdated whoUpdated(RemoteFile remoteFile) {
        int remoteVersionId = remoteFile.getVersionId();
        if (this.versionId > remoteVersionId) {
            return whoUpdated.LOCAL_UPDATED;
        } else if (this.versionId < remoteVersionId) {
            return whoUpdated.REMOTE_UPDATED;
        }else{
            return whoUpdated.NO_UPDATE;
        }
    }

    public enum whoUpdated {
        LOCAL_UPDATED,
        REMOTE_UPDATED,
        NO_UPDATE
    }
}
