/*
 * Groups the device's external MediaStore files into folder albums. The constructor creates one
 * child CursorLoader whose query groups rows by bucket and media type, and this loader's start,
 * stop, reset and throttle calls are forwarded to it. Results arrive through onLoadComplete rather
 * than loadInBackground: the rows are merged into one BucketEntry per bucket, sorted by folder
 * name and turned into Album objects, with an all-items album optionally put first. The last
 * entries are kept so forceRefresh can rebuild the albums without querying again.
 */
package com.brivinor.albums.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.SparseArray;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.gallery3d.common.Utils;
import com.brivinor.settings.model.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class GalleryFolderLoader extends AsyncTaskLoader<ArrayList<Album>>
        implements Loader.OnLoadCompleteListener<Cursor>{
    @SuppressWarnings("unused")
    private static final String TAG = "BucketHelper";

    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    public static final int MEDIA_TYPE_ALL = 6;
	public static final String MEDIA_TYPE_IMAGE_STRING = "image";
	public static final String MEDIA_TYPE_VIDEO_STRING = "video";
	public static final String MEDIA_TYPE_ALL_STRING = "all";

    /**
     * Columns per group: bucket id, media type, folder name, row count, the greatest file path and
     * the greatest row id; the column indexes below refer to these positions.
     */
    private static final String[] PROJECTION_BUCKET = {
        FileColumns.BUCKET_ID, FileColumns.MEDIA_TYPE,
        FileColumns.BUCKET_DISPLAY_NAME, "COUNT(*)",
        "MAX(" + FileColumns.DATA + ")", "MAX(" + FileColumns._ID + ")" };
        /**
         * Passed as the selection: the closing parenthesis ends the WHERE clause and the text
         * after it groups by columns 1 and 2 (bucket id and media type), so each bucket yields one
         * row per media type.
         */
        private static final String BUCKET_GROUP_BY =
                "1) GROUP BY 1," + "(2";
        private static final String BUCKET_GROUP_BY_IN_ONE_TABLE =
                "1) GROUP BY (1";
        private static final String BUCKET_ORDER_BY = "MAX(" + MediaStore.MediaColumns.DATA + ")";
        private static final String EXTERNAL_MEDIA = "external";

        /**
         * One folder summary. Equality and hash use only bucketId, so list lookups treat two
         * entries for the same bucket as duplicates; dateTaken is filled from the greatest row id,
         * not from a date column.
         */
        public static class BucketEntry {
            public int bucketId;
            public int dateTaken;
            public String bucketName;
            public int bucketSize;
            public String thumbnailPath;

            public BucketEntry(int id, String name, int size, String path) {
                bucketId = id;
                bucketSize = size;
                thumbnailPath = path;
                bucketName = Utils.ensureNotNull(name);
            }

            @Override
            public int hashCode() {
                return bucketId;
            }

            @Override
            public boolean equals(Object object) {
                if (!(object instanceof BucketEntry)) {
                    return false;
                }
                BucketEntry entry = (BucketEntry) object;
                return bucketId == entry.bucketId;
            }
        }


        private static final int INDEX_MEDIA_TYPE = 1;
        private static final int INDEX_BUCKET_ID = 0;
        private static final int INDEX_DATE_TAKEN = 1;
        private static final int INDEX_BUCKET_NAME = 2;
        private static final int INDEX_BUCKET_SIZE = 3;
        private static final int INDEX_BUCKET_THUMBNAIL_PATH = 4;
        private static final int INDEX_MAGIC_NUMBER = 5;

        private static Uri getFilesContentUri() {
            return MediaStore.Files.getContentUri(EXTERNAL_MEDIA);
        }

        /**
         * Maps the flags to one bit per MediaStore type, e.g. MEDIA_TYPE_ALL gives (1 << 1) | (1
         * << 3) = 10, and rows whose type bit is not set, such as type 0, are skipped.
         */
        private static ArrayList<BucketEntry> getBucketEntriesFromFilesCursor(int mediaType, Cursor cursor) {
            ArrayList<BucketEntry> entries = new ArrayList<BucketEntry>();
            int mediaTypes = 0;

            if ((mediaType & MEDIA_TYPE_IMAGE) != 0) {
                mediaTypes |= 1 << FileColumns.MEDIA_TYPE_IMAGE;
            }
            if ((mediaType & MEDIA_TYPE_VIDEO) != 0) {
                mediaTypes |= 1 << FileColumns.MEDIA_TYPE_VIDEO;
            }

            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int type = cursor.getInt(INDEX_MEDIA_TYPE);
                if ((mediaTypes & 1 << type) == 0) {
                    continue;
                }
                BucketEntry entry = new BucketEntry(
                        cursor.getInt(INDEX_BUCKET_ID),
                        cursor.getString(INDEX_BUCKET_NAME),
                        cursor.getInt(INDEX_BUCKET_SIZE),
                        cursor.getString(INDEX_BUCKET_THUMBNAIL_PATH));
                entry.dateTaken = cursor.getInt(INDEX_MAGIC_NUMBER);
                // A bucket holding both images and videos arrives as two rows; the second only
                // adds its count, e.g. 3 images plus 2 videos give bucketSize 5, while the first
                // row's name, thumbnail and dateTaken are kept.
                if(!entries.contains(entry)) {
                    entries.add(entry);
                } else {
                    for(BucketEntry entry2 : entries) {
                        if(entry2.equals(entry)) {
                            entry2.bucketSize += entry.bucketSize;
                        }
                    }
                }
            }
            return entries;
        }

        @SuppressWarnings("unused")
        private static void updateBucketEntriesFromTable(Cursor cursor, SparseArray<BucketEntry> entries) {
            while (cursor.moveToNext()) {
                int bucketId = cursor.getInt(INDEX_BUCKET_ID);
                int dateTaken = cursor.getInt(INDEX_DATE_TAKEN);
                int size = cursor.getInt(INDEX_BUCKET_SIZE);
                BucketEntry entry = entries.get(bucketId);
                if (entry == null) {
                    entry = new BucketEntry(bucketId, cursor.getString(INDEX_BUCKET_NAME), size,
                            cursor.getString(INDEX_BUCKET_THUMBNAIL_PATH));
                    entries.put(bucketId, entry);
                    entry.dateTaken = dateTaken;
                } else {
                    entry.dateTaken = Math.max(entry.dateTaken, dateTaken);
                    entry.bucketSize += size;
                }
            }
        }

		private final Context context;

        ArrayList<Album> mAlbums = new ArrayList<Album>();

        BucketEntry[] bucketEntries = null;

        /**
         * The loaders field is initialised before this body runs, so the map is ready here; the
         * child starts with a null cursor, marking it as not yet delivered.
         */
        public GalleryFolderLoader(Context context) {
        	super(context);
        	this.context = context;
            CursorLoader loader =  new CursorLoader(context, getFilesContentUri(), 
                    PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
            loader.registerListener(0, this);
            loaders.put(loader, null);
        }
        
        private HashMap<Loader, Cursor> loaders = new HashMap<Loader, Cursor>();
        
        @Override
		public void onLoadComplete(Loader<Cursor> thisLoader, Cursor data) {
			// Closes the cursor this loader delivered before, unless the same cursor arrives
			// again, and returns early while any registered loader is still waiting for its first
			// cursor.
			Cursor oldCursor = loaders.put(thisLoader, data);
			if (oldCursor != null && oldCursor != data)
				Utils.closeSilently(oldCursor);
			if (loaders.containsValue(null)) return;
			
			ArrayList<BucketEntry> entries = getBucketEntriesFromFilesCursor(GalleryFolderLoader.MEDIA_TYPE_ALL, data);

			BucketEntry[] bucketEntries = entries.toArray(new BucketEntry[entries.size()]);
			
	        // sort array
	        Arrays.sort(bucketEntries, new Comparator<BucketEntry>() {
				@Override
				public int compare(BucketEntry leftSide, BucketEntry rightSide) {
					return leftSide.bucketName.compareToIgnoreCase(rightSide.bucketName);
				}
			});
			
	        parseAndDeliverResult(bucketEntries);
		}

		/**
		 * Does nothing before the first load; afterwards it rebuilds and delivers albums from the
		 * stored entries on the calling thread, without a new query.
		 */
		public void forceRefresh() {
				if (bucketEntries!=null)
					parseAndDeliverResult(bucketEntries);
		}
		

        private void parseAndDeliverResult(BucketEntry[] bucketEntries) {
        	this.bucketEntries = bucketEntries;
	    	ArrayList<Album> albums = new ArrayList<Album>();
	    	File aItem = null;
	        long latest = Long.MIN_VALUE;
	    	int size = 0;
	        // use the stored thumbnail, otherwise the bucket's newest file
	        for (BucketEntry entry : bucketEntries) {
	        	// A thumbnail saved for the bucket wins over the bucket's greatest file path; a
	        	// bucket with neither is left out and not counted in the all-items total.
	        	File item = AlbumThumbnailManager.getThumbnail(-1, entry.bucketId);
	        	if (item==null) {
	        		if (entry.thumbnailPath!=null)
	        			item = new File(entry.thumbnailPath);
	        	}
	        	if (item!=null) {
	                Album newAlbum = new Album(item, item.getParent(), entry.bucketId);
	                // Both counters get the bucket's row count, so filesSynced always equals size
	                // for these albums.
	                newAlbum.size.set(entry.bucketSize);
	                newAlbum.filesSynced.set(entry.bucketSize);
	                albums.add(newAlbum);
	                size += entry.bucketSize;
	                
	                // Tracks the entry with the greatest dateTaken; starting at Long.MIN_VALUE
	                // makes the first kept entry the initial candidate.
	                if (entry.dateTaken>latest) {
	                	latest = entry.dateTaken;
	                	aItem = item;
	                }
	        	}
	        }
	        
	        // Added only when at least two folders were kept and the setting is on, e.g. folders
	        // of 3 and 5 files give size 8, using the stored all-items thumbnail or else the file
	        // of the folder with the greater dateTaken.
	        if (albums.size() > 1) {
	        	if (Settings.getShowAllItemsAlbum()) {
	                File item = AlbumThumbnailManager.getThumbnail(-1, null);
	                if (item==null)
	                	item = aItem;
	                
	                Album dAlbum = new Album(item, size);
	                dAlbum.filesSynced.set(size);
	                albums.add(0, dAlbum);
	        	}
	        }
	        
	        deliverResult(albums);
        }

        @Override
        public void setUpdateThrottle(long delayMs) {
            for (Loader<Cursor> loader : loaders.keySet()) {
                if (loader instanceof CursorLoader) {
                    ((CursorLoader) loader).setUpdateThrottle(delayMs);
                }
            }
        }

        /**
         * Start, stop and reset are passed to every child loader, so the cursor query runs only
         * while this loader is started.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            for (Loader<Cursor> loader : loaders.keySet()) {
                loader.startLoading();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            for (Loader<Cursor> loader : loaders.keySet()) {
                loader.stopLoading();
            }
        }

        @Override
        protected void onReset() {
            super.onReset();
            for (Loader<Cursor> loader : loaders.keySet()) {
                loader.reset();
            }
        }

		@Override
		public ArrayList<Album> loadInBackground() {
			// results are delivered from onLoadComplete instead
			return null;
		}
    }
