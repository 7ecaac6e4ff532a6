/*
 * Looks up the column positions of media fields once per cursor, so rows can be read by index
 * instead of by name. Cursor.getColumnIndex returns -1 for a column the cursor lacks, so any field
 * here may be -1 and must be checked before it is used.
 */
package app;

import android.database.Cursor;

public final class MediaColumnIndexes {
    public final int bucketId;
    public final int data;
    public final int dateAdded;
    public final int dateModified;
    public final int dateTaken;
    public final int displayName;
    public final int gdriveId;
    public final int hash;
    public final int height;
    public final int collection;
    public final int versionId;
    public final int isDeleted;
    public final int isSynced;
    public final int isMissing;
    public final int mediaId;
    public final int mimeType;
    public final int orientation;
    public final int path;
    public final int size;
    public final int width;

    /**
     * The indexes belong to this cursor's projection; a cursor with other columns, or the same
     * columns in another order, needs a new instance.
     */
    public MediaColumnIndexes(Cursor cursor) {
        this.bucketId = cursor.getColumnIndex("bucket_id");
        // For example, a projection of (_id, _display_name) gives mediaId 0, displayName 1 and -1
        // for every other field.
        this.mediaId = cursor.getColumnIndex("_id");
        this.displayName = cursor.getColumnIndex("_display_name");
        this.data = cursor.getColumnIndex("_data");
        this.dateAdded = cursor.getColumnIndex("date_added");
        this.dateModified = cursor.getColumnIndex("date_modified");
        this.dateTaken = cursor.getColumnIndex("datetaken");
        cursor.getColumnIndex("title");
        this.size = cursor.getColumnIndex("_size");
        this.mimeType = cursor.getColumnIndex("mime_type");
        this.path = cursor.getColumnIndex("path");
        this.orientation = cursor.getColumnIndex("orientation");
        cursor.getColumnIndex("uri");
        this.hash = cursor.getColumnIndex("hash");
        this.collection = cursor.getColumnIndex("collection");
        this.versionId = cursor.getColumnIndex("version_id");
        this.isDeleted = cursor.getColumnIndex("is_deleted");
        this.isSynced = cursor.getColumnIndex("is_SYNCED");
        this.isMissing = cursor.getColumnIndex("is_missing");
        this.width = cursor.getColumnIndex("width");
        this.height = cursor.getColumnIndex("height");
        cursor.getColumnIndex("relative_path");
        cursor.getColumnIndex("bucket_display_name");
        // Columns such as gdrive_id, hash and version_id resolve only when the query that built
        // the cursor included them; otherwise they stay -1.
        this.gdriveId = cursor.getColumnIndex("gdrive_id");
    }
}
