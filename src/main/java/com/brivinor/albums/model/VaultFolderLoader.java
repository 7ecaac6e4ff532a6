/*
 * Builds album summaries for one vault collection from the app's own content provider. A child
 * CursorLoader runs a query grouped by bucket; each delivered cursor is kept open and forceLoad
 * makes loadInBackground turn it into name-sorted BucketEntry objects, which parseResult turns
 * into Album objects with an optional all-items album first. onLoadComplete, loadInBackground and
 * onReset share the held cursor under this loader's lock, and forceRefresh rebuilds albums from
 * the last entries off the main thread.
 */
package com.brivinor.albums.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.gallery3d.common.Utils;
import com.github.droidfu.App;
import com.brivinor.data.ContentManager;
import com.brivinor.data.Provider;
import com.brivinor.helpers.ThreadedBackgroundProcessManager;
import com.brivinor.main.MainActivity;
import com.brivinor.settings.model.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VaultFolderLoader extends AsyncTaskLoader<ArrayList<Album>>
        implements Loader.OnLoadCompleteListener<Cursor>{

    public static final int MEDIA_TYPE_UNKNOWN = 1;
    private static final int MEDIA_TYPE_IMAGE = 2;
    private static final int MEDIA_TYPE_VIDEO = 4;
    private static final int MEDIA_TYPE_ALL = 6;

    /**
     * One row per bucket: bucket id, row count, a file's _data, its path, and the sum of is_SYNCED
     * used as the synced-file count; the INDEX constants below follow this order.
     */
    private static final String[] PROJECTION_BUCKET = {
        "bucket_id",
        "COUNT(*)",
        "_data",
        "path",
        "SUM(is_SYNCED)" };
    
        /**
         * Appended straight to the selection, so the query groups by the first column, bucket_id;
         * results are ordered by the fourth, path.
         */
        private static final String BUCKET_GROUP_BY =
                " GROUP BY 1";
        private static final String BUCKET_ORDER_BY = "4";

        private static class BucketEntry {
            int bucketId;
            String bucketName;
            int bucketSize;
            String thumbnailPath;
            int bucketFilesSynced;

            BucketEntry(int id, String name, int size, String path, int numOfFilesSynced) {
                bucketId = id;
                bucketSize = size;
                thumbnailPath = path;
                bucketName = Utils.ensureNotNull(name);
                bucketFilesSynced = numOfFilesSynced;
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

        private static final int INDEX_BUCKET_ID = 0;
        private static final int INDEX_BUCKET_SIZE = 1;
        private static final int INDEX_BUCKET_THUMBNAIL_PATH = 2;
        private static final int INDEX_BUCKET_PATH = 3;
        private static final int INDEX_NUMBER_OF_FILES_SYNCED = 4;

        /**
         * Fills an ArrayList of BucketEntries, one per bucket id, with the folder data in a filesCursor.
         * @param mediaType - not used, all rows are taken.
         * @param filesCursor
         * @return - a list of the folders and their details.
         */
        private static ArrayList<BucketEntry> getBucketEntriesFromFilesCursor(int mediaType, Cursor filesCursor) {
            ArrayList<BucketEntry> entries = new ArrayList<BucketEntry>();
            
            while (filesCursor.moveToNext()) {
            	BucketEntry entry = null;
                // The folder name is the parent directory of the path column, e.g.
                // /vault/Trips/a.jpg gives /vault/Trips.
                entry = new BucketEntry(
                        filesCursor.getInt(INDEX_BUCKET_ID),
                        new File(filesCursor.getString(INDEX_BUCKET_PATH)).getParent(),
                        filesCursor.getInt(INDEX_BUCKET_SIZE),
                        filesCursor.getString(INDEX_BUCKET_THUMBNAIL_PATH),
                        filesCursor.getInt(INDEX_NUMBER_OF_FILES_SYNCED));
                
                
                // Entries are equal by bucket id, so a later row for a bucket already listed is
                // dropped rather than merged.
                if(!entries.contains(entry)) {
                    entries.add(entry);
                }
            }
            return entries;
        }

		private final int collectionId;

        private BucketEntry[] bucketEntries = null;

        /**
         * Assigns the child loader here; the loader field's null initialiser runs before this
         * body, so it does not undo the assignment.
         */
        public VaultFolderLoader(Context context, int collectionId) {
        	super(context);
        	this.collectionId = collectionId;
        	loader = getCursorLoader(context, collectionId);
            loader.registerListener(0, this);
        }


		@NonNull
		public static CursorLoader getCursorLoader(Context context, int collectionId) {
			String selection = ContentManager.buildSelectionString(null, collectionId, null, false, false);
			String[] selectionArgs = 
					ContentManager.buildSelectionArgs(null, collectionId, null, false, false);
			return new CursorLoader(context, Provider.getContentUri(), PROJECTION_BUCKET, selection + BUCKET_GROUP_BY, selectionArgs, BUCKET_ORDER_BY);
		}
        
        @Override
		public synchronized void onLoadComplete(Loader<Cursor> thisLoader, Cursor data) {
			// The previous cursor is closed once loadInBackground is done reading it. The new one
			// stays open until the next delivery, because loadInBackground reads it.
			if (oldCursor!=null)
				Utils.closeSilently(oldCursor);
			
			oldCursor = data;
			
			forceLoad();
		}

        private CursorLoader loader = null;

		private Cursor oldCursor = null;

		public void forceRefresh() {
			// Copies the field into a final local so the queued task parses the entries present
			// now even if loadInBackground later replaces the array; nothing happens before the
			// first parse.
			final BucketEntry[] finalBucketEntries = bucketEntries;
				if (finalBucketEntries!=null) {
					
					// Parsing runs on the task manager's thread because parseResult refuses the
					// main thread; the result is then handed to deliverResult on the UI thread.
					ThreadedBackgroundProcessManager.PriorityRunnable r = new ThreadedBackgroundProcessManager.PriorityRunnable(10, null) {
						@Override
						public void execute() {
							
							final ArrayList<Album> data = parseResult(finalBucketEntries);
							MainActivity.runOnUI(new Runnable() {
								
								@Override
								public void run() {
									VaultFolderLoader.this.deliverResult(data);
									
								}
							});
						}
					};
					
					ThreadedBackgroundProcessManager.addTask(r);
				}
		}
		

        private ArrayList<Album> parseResult(BucketEntry[] bucketEntries) {
        	if (App.isMainThread()) throw new IllegalThreadStateException("should not be called from the main thread");
        	ArrayList<Album> albums = new ArrayList<Album>();
	    	File aItem = null;
	        String aItemName = "";
	    	int size = 0;
	    	int syncedSize = 0;
	        // use the stored thumbnail, otherwise the bucket's file
	        for (BucketEntry entry : bucketEntries) {
	        	// A thumbnail stored for this collection and bucket wins; otherwise the bucket's
	        	// _data file is used, so every bucket becomes an album.
	        	File item = AlbumThumbnailManager.getThumbnail(collectionId, entry.bucketId);
	            if(item == null) {
	                item = new File(entry.thumbnailPath);
	            }
	            String folderName = entry.bucketName;
	
	                Album newAlbum = new Album(item, folderName, entry.bucketId);
	                newAlbum.size.set(entry.bucketSize);
	                newAlbum.filesSynced.set(entry.bucketFilesSynced);
	                albums.add(newAlbum);
	                size += entry.bucketSize;
	                syncedSize += entry.bucketFilesSynced;
	                
	                // Picks as fallback cover the entry whose thumbnail path sorts last ignoring
	                // case, e.g. /b/y.jpg over /a/x.jpg.
	                if (entry.thumbnailPath.compareToIgnoreCase(aItemName)>0) {
	                	aItemName = entry.thumbnailPath;
	                	aItem = item;
	                }
	        }
	        
	        // With two or more albums and the setting on, an all-items album goes first, summing
	        // both counts, e.g. 3 files with 2 synced and 4 with 4 synced give 7 with 6 synced.
	        if (albums.size() > 1) {
	        	if (Settings.getShowAllItemsAlbum()) {
	                File item = AlbumThumbnailManager.getThumbnail(collectionId, null);
	                if (item == null) {
	                	item = aItem;
	                }
	                
	                Album dAlbum = new Album(item, size);
	                dAlbum.filesSynced.set(syncedSize);
	                albums.add(0, dAlbum);
	        	}
	        }
	        return albums;
        }

        @Override
        public void setUpdateThrottle(long delayMs) {
                    loader.setUpdateThrottle(delayMs);
            		
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            loader.startLoading();
        }

        @Override
        protected synchronized void onReset() {
            super.onReset();
            loader.reset();
            if (oldCursor!=null)
                Utils.closeSilently(oldCursor);
            oldCursor = null;
        }

		@Override
		public synchronized ArrayList<Album> loadInBackground() {
			if (oldCursor!=null && !oldCursor.isClosed()) {
				
	        	ArrayList<BucketEntry> entries = getBucketEntriesFromFilesCursor(MEDIA_TYPE_ALL, oldCursor);
	
	        	BucketEntry[] bucketEntries = entries.toArray(new BucketEntry[entries.size()]);
				
		        // sort array by folder name
		        Arrays.sort(bucketEntries, new Comparator<BucketEntry>() {
					@Override
					public int compare(BucketEntry leftSide, BucketEntry rightSide) {
						return leftSide.bucketName.substring(leftSide.bucketName.lastIndexOf("/") + 1, leftSide.bucketName.length()).compareToIgnoreCase(rightSide.bucketName.substring(rightSide.bucketName.lastIndexOf("/") + 1, rightSide.bucketName.length()));
					}
				});
		        
				this.bucketEntries = bucketEntries;

				// Besides the parse returned below, this also queues forceRefresh, which parses
				// the same entries again on the task manager's thread.
				forceRefresh();
			}

        	// Outside the block bucketEntries is the field, so without an open cursor the last
        	// parsed entries are parsed again.
        	return parseResult(bucketEntries);
		}
    }
