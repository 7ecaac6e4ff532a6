/*
 * Holds one media item's metadata in serializable form, built only through factories: from a
 * MediaItem, from a cursor row whose column indices are -1 when absent, or from a File. Equality
 * and hash code follow the file path. Name, extension and MIME type are derived from the restore
 * path on first use and cached. The uri is kept out of default serialization and written as a
 * string instead.
 */
package com.brivinor.media;

import android.database.Cursor;
import android.net.Uri;

import com.brivinor.database.DatabaseHelper;
import com.brivinor.lightspeed.Config;
import com.brivinor.storage.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MediaItemDetails implements Serializable {

    public final long mDateAdded;
    public final int mId;
    public final int mCollectionId;
    public final long mSize;
    public final boolean mIsSynced;
    public int mOrientation = 0;
    public long mDateModified = 0;
    public int randomId = -1;
    private String mFilePath;
    private String mRestorePath;
    public int mVersion;
    private String mimeType;
    private String extension;
    private String mRestorePathName;
    /**
     * A value of -1 marks the hash as not yet computed; hashCode fills it on the first call.
     */
    private int hashCode = -1;
    public int mBucketId;
    /**
     * Carried through serialization as a string by writeObject and readObject.
     */
    public transient Uri mUri;

    private MediaItemDetails(long dateAdded, int id, long size, int collectionId, boolean isSynced) {
        mDateAdded = dateAdded;
        mCollectionId = collectionId;
        mId = id;
        mSize = size;
        mIsSynced = isSynced;
    }

    @Deprecated
    public static MediaItemDetails getFromMediaItem(MediaItem item) {
        // Items built this way are marked not synced.
        MediaItemDetails mediaItemDetails = new MediaItemDetails(item.dateAdded, item.id, item.getSize(), item.collectionId, false);
        mediaItemDetails.setFile(item.getFilePath().getAbsolutePath());
        mediaItemDetails.setRestorePath(item.getRestorePath().getAbsolutePath());
        mediaItemDetails.mOrientation = item.getOrientation();
        mediaItemDetails.mVersion = item.getVersionId();
        mediaItemDetails.mDateModified = item.getDateModified();
        return mediaItemDetails;
    }

    public static MediaItemDetails getFromCursor(Cursor c, DatabaseHelper.MediaColumnIndex indices) throws IllegalStateException {
        return getFromCursor(c, indices, null);
    }

    /**
     * An index of -1 means the column is absent, and the field keeps its default: id 0, collection
     * -1 (not vaulted), synced true, size and dates 0, orientation 0.
     */
    public static MediaItemDetails getFromCursor(Cursor c, DatabaseHelper.MediaColumnIndex indices, Uri uri) throws IllegalStateException {
        int id = 0;
        int collectionId = -1;
        long size = 0;
        long dateAdded = 0;

        if (indices._ID != -1) {
            id = c.getInt(indices._ID);
        }
        if (indices.COLLECTION != -1) {
            collectionId = c.getInt(indices.COLLECTION);
        }
        boolean isSynced = true;
        if (indices.IS_SYNCED != -1) {
            // Any nonzero value counts as synced.
            isSynced = c.getInt(indices.IS_SYNCED) != 0;
        }
        if (indices.SIZE != -1) {
            size = c.getLong(indices.SIZE);
        }
        if (indices.DATE_ADDED != -1) {
            dateAdded = c.getLong(indices.DATE_ADDED);
        }
        MediaItemDetails mediaItemDetails = new MediaItemDetails(dateAdded, id, size, collectionId, isSynced);
        if (indices.DATE_MODIFIED != -1) {
            mediaItemDetails.mDateModified = c.getLong(indices.DATE_MODIFIED);
        }
        if (indices.DATA != -1) {
            mediaItemDetails.setFile(c.getString(indices.DATA));
        }
        // With a PATH column the restore path comes from it and mUri stays unset. Without one, the
        // choice depends on whether a file path was read and whether a uri was given.
        if (indices.PATH != -1) {
            mediaItemDetails.setRestorePath(c.getString(indices.PATH));
        } else if (mediaItemDetails.getFile() == null && uri != null) {
            // With no file path, a path is built under the DCIM folder from the uri host and the
            // row's display name. This requires the DISPLAY_NAME column, and the uri is kept as
            // given.
            mediaItemDetails.setRestorePath(new File(Config.PATH_DCIM + File.separator + uri.getHost() + File.separator + c.getString(indices.DISPLAY_NAME)).getAbsolutePath());
            mediaItemDetails.mUri = uri;
        } else {
            // The restore path mirrors the file path. Example: uri .../media with id 42 gives
            // .../media/42 as the item uri.
            mediaItemDetails.setRestorePath(mediaItemDetails.getFilePath());
            // The id is appended only if it is not already the last path segment of the uri.
            if (uri != null && !Integer.toString(id).equals(uri.getLastPathSegment())) {
                mediaItemDetails.mUri = uri.buildUpon().appendPath(Integer.toString(id)).build();
            }
        }
        if (indices.VERSION_ID != -1) {
            mediaItemDetails.mVersion = c.getInt(indices.VERSION_ID);
        }
        if (indices.BUCKET_ID != -1) {
            mediaItemDetails.mBucketId = c.getInt(indices.BUCKET_ID);
        }
        if (indices.ORIENTATION != -1) {
            // Any exception while reading orientation is swallowed, leaving orientation at 0.
            try {
                mediaItemDetails.mOrientation = c.getInt(indices.ORIENTATION);
            } catch (Exception ignore) {
            }
        }
        return mediaItemDetails;
    }

    public static MediaItemDetails getFromFile(File file) {
        // dateAdded is stored in seconds while mDateModified keeps milliseconds; for example, 5500
        // ms gives a dateAdded of 5.
        long dateAdded = file.lastModified() / 1000;
        long size = file.length();
        // File-built items have id 0, no collection, and are not synced.
        MediaItemDetails mediaItemDetails = new MediaItemDetails(dateAdded, 0, size, -1, false);
        mediaItemDetails.setFile(file.getAbsolutePath());
        mediaItemDetails.mDateModified = file.lastModified();
        mediaItemDetails.setRestorePath(file.getAbsolutePath());
        return mediaItemDetails;
    }

    public String getRestorePath() {
        return mRestorePath;
    }

    private void setRestorePath(String path) {
        mRestorePath = path;
    }

    /**
     * The name is cached after the first call and taken from the restore path, not the file path.
     */
    public String getName() {
        if (mRestorePathName == null) {
            mRestorePathName = new File(mRestorePath).getName();
        }
        return mRestorePathName;
    }

    /**
     * Reads the extension of the restore path fresh on every call, unlike the cached getExtension.
     */
    public boolean isVideo() {
        return FileHelper.isVideo(FileHelper.getExtension(getRestorePath()));
    }

    public boolean isImage() {
        return FileHelper.isImage(FileHelper.getExtension(getRestorePath()));
    }

    @Override
    public int hashCode() {
        if (hashCode == -1) {
            hashCode = getFile().hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares cached hashes first as a cheap rejection, then confirms with the path strings.
        return obj instanceof MediaItemDetails
                && hashCode() == ((MediaItemDetails) obj).hashCode()
                && getFilePath().equals(((MediaItemDetails) obj).getFilePath());
    }

    public String getFilePath() {
        return mFilePath;
    }

    public File getFile() {
        String filePath = getFilePath();
        return filePath != null ? new File(filePath) : null;
    }

    public void setFile(String path) {
        mFilePath = path;
    }

    /**
     * A collection id of -1 means the item is not vaulted.
     */
    public boolean isVaulted() {
        return mCollectionId != -1;
    }

    public boolean isGif() {
        return FileHelper.isGif(getExtension());
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    public String getExtension() {
        if (extension == null) {
            extension = FileHelper.getExtension(getName());
        }
        return extension;
    }

    public String getMimeType() {
        if (mimeType == null) {
            mimeType = FileHelper.getMimeType(getName());
        }
        return mimeType;
    }

    /**
     * Writes the default fields, then the uri string or null; readObject must read them back in
     * the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mUri != null ? mUri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        mUri = uri != null ? Uri.parse(uri) : null;
    }

    /**
     * Predicate for selecting items; it extends Serializable so filters can be written with Java
     * serialization.
     */
    public interface MediaItemFilter extends Serializable {
        boolean filter(MediaItemDetails mediaItemDetails);
    }
}
