/*
 * Wraps the vault content provider with static helpers for deleting, flagging, updating and
 * querying media rows, and for removing the files behind deleted rows. Bulk writes go through an
 * "_id IN (...)" clause and split the id array in half whenever the provider throws
 * SQLiteException, until single ids remain. Deleting from the vault first flags rows with
 * is_deleted, then a single background thread removes the flagged files from storage;
 * cleanDatabase later drops rows that are both deleted and missing. Other helpers build matching
 * selection strings and argument arrays, or call the provider object directly through a
 * ContentProviderClient.
 */
package com.brivinor.data;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Pair;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.velrenix.drive.DriveAccountManager;
import com.ghisler.android.TotalCommander.MediaFileFunctions;
import com.brivinor.database.DatabaseHelper;
import com.brivinor.lightspeed.App;
import com.brivinor.log.DebugLog;
import com.brivinor.media.MediaItem;
import com.brivinor.storage.DocumentFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ContentManager {
    /**
     * Milliseconds passed to setUpdateThrottle, so a loader started here delivers reloads at most
     * about four times a second.
     */
    private static final long UPDATE_THROTTLE_SPEED = 250;

    /**
     * Holds the running file-cleanup thread, or null when none runs; compareAndSet on it ensures
     * only one cleaner is started at a time.
     */
    private static final AtomicReference<Thread> cleanupThreadReference = new AtomicReference<>(null);
    /**
     * Set when a cleanup request arrives while a cleaner already runs, so that cleaner makes
     * another pass before it exits.
     */
    private static final AtomicBoolean cleanupVaultFilesQueued = new AtomicBoolean(false);


    /**
     * Marks the rows as deleted and already synced, then purges every row that is deleted and
     * missing (and synced, when logged in).
     */
    public static void deleteViaDriveUpdate(ContentResolver contentResolver, int... ids) {
        deleteFromVault(contentResolver, true, ids);
        cleanDatabase(contentResolver);
    }

    /**
     * Rows of the vault URI are only flagged as deleted, with is_SYNCED cleared; rows of any other
     * URI are deleted outright.
     */
    public static void delete(ContentResolver contentResolver, final Uri contentUri, final int... ids) {
        if (contentUri.equals(Provider.getContentUri())) {
            deleteFromVault(contentResolver, false, ids);
        } else {
            try {
                contentResolver.delete(contentUri, buildInClause("_id", ids), null);
            }catch (SQLiteException e) {
                // On failure the id array is halved and each half retried recursively, e.g. 5 ids
                // become [0,2) and [2,5); a single failing id is just logged.
                if (ids.length > 1) {
                    // query is too big
                    delete(contentResolver, contentUri, Arrays.copyOfRange(ids, 0, ids.length >> 1));
                    delete(contentResolver, contentUri, Arrays.copyOfRange(ids, ids.length >> 1, ids.length));
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * build a SQL "IN" clause for a set of ids
     */
    private static String buildInClause(String columnName, int[] ids) {
        // Joins the ids into a literal list, e.g. {3,7} gives "_id IN (3,7)"; ids are ints, so no
        // quoting is needed.
        StringBuilder selection = new StringBuilder(columnName);
        selection.append(" IN (");
        for (int id: ids) {
            selection.append(id).append(",");
        }
        // Drops the trailing comma left by the loop, then appends the closing parenthesis at the
        // end.
        selection.deleteCharAt(selection.length()-1).replace(selection.length(), selection.length(), ")");
        return selection.toString();
    }

    /**
     * Deletes vault rows outright by id, using the same split-on-SQLiteException retry as delete.
     */
    public static void deleteMissing(ContentResolver contentResolver, int[] ids) {
        Uri contentUri = Provider.getContentUri();
        try {
            contentResolver.delete(contentUri, buildInClause("_id", ids), null);
        }catch (SQLiteException e) {
            if (ids.length > 1) {
                // query is too big
                deleteMissing(contentResolver, Arrays.copyOfRange(ids, 0, ids.length >> 1));
                deleteMissing(contentResolver, Arrays.copyOfRange(ids, ids.length >> 1, ids.length));
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Soft delete: rows stay in the table with is_deleted set, and their files are removed later
     * by the cleanup thread.
     */
    private static void deleteFromVault(ContentResolver contentResolver, boolean is_synced, int[] ids){
        DebugLog.log(DebugLog.Tag.DB, "deleting "+ ids.length+ " rows from vault");

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_deleted", true);
        contentValues.put("is_SYNCED", is_synced);
        updateInBulk(contentResolver , contentValues, ids);
        cleanUpDeletedVaultFiles(contentResolver);
    }

    /**
     * Starts a cleaner thread if none is registered; otherwise only raises the queued flag so the
     * running cleaner repeats its pass.
     */
    private static void cleanUpDeletedVaultFiles(ContentResolver contentResolver){
        if(ContentManager.cleanupThreadReference.get() == null){
            Thread cleanUpDeletedFiles = new Thread(() -> {
                do {
                    // Clearing the flag before querying means any request arriving during this
                    // pass triggers one more pass.
                    ContentManager.cleanupVaultFilesQueued.set(false);

                    String[] res = new String[] {
                            "_data",
                            "_id"
                    };

                    // Picks rows flagged deleted whose files are not flagged missing, i.e. files
                    // that should still be on disk.
                    Cursor cursor = contentResolver.query(Provider.getContentUri(), res, "is_deleted!=0 AND is_missing=0",
                            null,
                            null);

                    if (cursor != null) {

                        cursor.moveToFirst();
                        final DatabaseHelper.MediaColumnIndex columnIndex = new DatabaseHelper.MediaColumnIndex(cursor);
                        // Paths are collected first and the cursor closed before any deletion, so
                        // no cursor stays open during slow file operations.
                        ArrayList<File> filesToDelete = new ArrayList<>(cursor.getCount());
                        while (cursor.isAfterLast()==false) {
                            String path = cursor.getString(columnIndex.DATA);
                            File file = new File(path);
                            filesToDelete.add(file);
                            cursor.moveToNext();
                        }

                        cursor.close();
                        Iterator<File> itr = filesToDelete.iterator();
                        while (itr.hasNext()){
                            File file = itr.next();
                            if(file.exists()){
                                final boolean isDir = file.isDirectory();
                                // Tries the wrapper delete first; if the file still exists
                                // afterwards, the media content provider is asked to remove it by
                                // path.
                                new DocumentFileWrapper(App.getContext(), contentResolver,
                                        file, isDir, false).delete();
                                if(file.exists()){
                                    // file was not deleted use content provider to delete
                                    MediaFileFunctions.deleteViaContentProvider(contentResolver, file.getPath());
                                }
                            }
                        }
                    }

                } while (ContentManager.cleanupVaultFilesQueued.get()); // check if flag is still set, other wise finish
                // Clears the reference so the next request starts a fresh thread.
                ContentManager.cleanupThreadReference.set(null);
            },"CleanUpDeletedVaultFiles");

            // If another caller registered a thread between the null check and here, this thread
            // is never started and the flag makes the registered one loop again.
            if (ContentManager.cleanupThreadReference.compareAndSet(null, cleanUpDeletedFiles)) {
                cleanUpDeletedFiles.start();
            } else {
                ContentManager.cleanupVaultFilesQueued.set(true);
            }
        } else {
            // queue up a second round just in case the cleaner moved past the unresolved files
            ContentManager.cleanupVaultFilesQueued.set(true);
        }

    }

    /**
     * Sets or clears is_missing for the given ids through the same split-and-retry bulk update.
     */
    public static void setMissing(ContentResolver contentResolver, boolean is_missing, int[] ids){
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_missing", is_missing);
        updateInBulk(contentResolver, contentValues, ids);
    }

    /**
     * Applies the same values to every listed id in one UPDATE, splitting the array recursively on
     * failure.
     */
    public static void updateInBulk(ContentResolver contentResolver, ContentValues contentValues, final int... ids) {
        Uri contentUri = Provider.getContentUri();
        try {
            // More than 500 ids are never sent at once; e.g. 1000 ids are split into two calls of
            // 500, and 501 into 250 and 251.
            if(ids.length > 500) {
                throw new SQLiteException("query is too big");
            }
            // update returns -1 if it needs to retry.
            int result = contentResolver.update(contentUri, contentValues, buildInClause("_id", ids), new String[]{});
            // The provider signals a needed retry by returning -1, which is turned into the same
            // exception so the halving path handles it.
            if(result == -1) throw new SQLiteException("needs to retry");
        }catch (SQLiteException e) {
            if(ids.length>1) {
                DebugLog.log(DebugLog.Tag.DB,"splitting arrays");
                // query is too big
                updateInBulk(contentResolver, contentValues, Arrays.copyOfRange(ids, 0, ids.length >> 1));
                updateInBulk(contentResolver, contentValues, Arrays.copyOfRange(ids, ids.length >> 1, ids.length));
            }else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores measured dimensions for one item, which removes it from the
     * getEntriesWithoutResolutionData result once width is at least 1.
     */
    public static void saveResolutionData(MediaItem item, int width, int height){
        ContentResolver resolver = App.getContext().getContentResolver();
        ContentValues contentValues=new ContentValues();
        contentValues.put("width", width);
        contentValues.put("height", height);

        updateInBulk(resolver ,contentValues, item.id);
    }

    /**
     * Hard-deletes rows that are both soft-deleted and missing; when logged in a row must also be
     * synced, e.g. "is_deleted!=0 AND is_SYNCED!=0 AND is_missing!=0".
     */
    public static void cleanDatabase(ContentResolver resolver) {
        String selection = "is_deleted!=0 ";
        // when logged in, only rows that are already synced get removed
        if(DriveAccountManager.isLoggedIn()) {
            selection += "AND is_SYNCED!=0 ";
        }
        selection += "AND is_missing!=0";
        resolver.delete(Provider.getContentUri(), selection, null);
    }

    /**
     * Null deleted or missing adds no condition for that column; with both null the selection is
     * empty and all rows are returned.
     */
    public static Cursor queryVaultFiles(Context context, ContentResolver resolver, Boolean deleted, Boolean missing){
        String[] columns = {"_data", "_id"};
        String selection = buildSelectionString(null, null, null, deleted, missing);
        String[] selectionArgs = buildSelectionArgs(null, null, null, deleted, missing);
        Uri contentUri = Provider.getContentUri(context);
        return resolver.query(contentUri, columns, selection, selectionArgs, null);
    }

    /**
     * Returns a loader over only the collection column, already throttled, registered with the
     * listener under the given id and started.
     */
    public static CursorLoader loadVaultIds(Context context, int id, Loader.OnLoadCompleteListener<Cursor> listener) {
        String[] PROJECTION = {
                "collection"
        };

        CursorLoader cursorLoader = new CursorLoader(context, Provider.getContentUri(), PROJECTION, null, null, null);
        setupAndStartLoader(id, listener, cursorLoader);
        return cursorLoader;
    }

    /**
     * Returns rows that are neither deleted nor missing, optionally narrowed by bucket, collection
     * and a mime type prefix.
     */
    public static Cursor queryVault(Context context, Integer bucketId,  Integer collection, String sortOrder, String mimeFilter) {
        final String[] FULL_PROJECTION_AV = getProjection(Provider.getContentUri(), true, true, true);

        String selection = buildSelectionString(bucketId, collection, mimeFilter, false, false);
        String[] selectionArgs = buildSelectionArgs(bucketId, collection, mimeFilter, false, false);

        Uri contentUri = Provider.getContentUri();
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(contentUri, FULL_PROJECTION_AV, selection, selectionArgs, sortOrder);
    }

    /**
     * Finds rows whose width is below 1, i.e. whose dimensions were never saved.
     */
    public static Cursor getEntriesWithoutResolutionData(Context context)
    {
        final String[] projection = getProjection(Provider.getContentUri(), true, true, true);
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(Provider.getContentUri(), projection, "width<?", new String[]{"1"}, null);
    }

    /**
     * Adds arguments in the same order buildSelectionString adds its placeholders: collection,
     * deleted, missing, bucket, mime; booleans become "1" or "0".
     */
    public static String[] buildSelectionArgs(Integer bucketId, Integer collectionId, String mimeTypeFilter, Boolean deleted, Boolean missing){
        ArrayList<String> selectionArgs = new ArrayList<>();

        if (collectionId != null) {
            selectionArgs.add(Integer.toString(collectionId));
        }
        if(deleted != null) {
            selectionArgs.add(Integer.toString(deleted ? 1 : 0));
        }
        if(missing != null) {
            selectionArgs.add(Integer.toString(missing ? 1:0));
        }
        if (bucketId != null) {
            selectionArgs.add(bucketId.toString());
        }
        if (mimeTypeFilter != null) {
            // The appended "%" makes LIKE a prefix match, e.g. "image/" matches "image/png".
            selectionArgs.add(mimeTypeFilter + "%");
        }
        int len = selectionArgs.size();
        String[] selectionArgsAsString = new String[len];
        for(int i = 0; i < len; i++) {
            selectionArgsAsString[i] = selectionArgs.get(i);
        }
        return selectionArgsAsString;
    }

    /**
     * Every clause begins with a space and ends in "?", so consecutive clauses meet as "? " and
     * get joined below.
     */
    public static String buildSelectionString(Integer bucketId, Integer collectionId, String mimeTypeFilter, Boolean deleted, Boolean missing){
        String selection = "";
        if (collectionId != null) {
            selection += " collection = ?";
        }
        if(deleted != null) {
            selection += " is_deleted = ?";
        }
        if(missing != null) {
            selection += " is_missing = ?";
        }
        if (bucketId != null) {
            selection += " bucket_id = ?";
        }
        if (mimeTypeFilter != null) {
            selection += " mime_type LIKE ?";
        }

        // E.g. " collection = ? is_deleted = ?" becomes " collection = ? AND is_deleted = ?"; the
        // last "?" has no trailing space, so no dangling AND is added.
        selection = selection.replace("? ", "? AND ");
        return selection;
    }

    /**
     * columns that the current type lacks are filled with constant placeholder values
     */
    private static String[] getProjection(Uri contentUri, boolean addRealPath, boolean isImageType, boolean isAudioType) {
        // With addRealPath false, uri holds the content URI as a string literal, path aliases
        // _data, and collection and version_id are -1; both callers here pass true for every flag.
        return new String[]{
                (addRealPath ? "" : "'" + contentUri.toString() + "' as ") + "uri",
                "_id",
                (addRealPath ? "" : "_data as ") + "path",
                (addRealPath ? "" : "-1 as ") + "collection",
                (addRealPath ? "" : "-1 as ") + "version_id",
                "_data",
                "title",
                "mime_type",
                "_size",
                "(0 - _size) as _sizer",
                "_display_name",
                "date_added",
                "date_modified",
                "width",
                "height",
                (isImageType ? "" : "0 as ") + "datetaken",
                (isImageType ? "" : "'' as ") + "description",
                (isImageType ? "" : "0 as ") + "isprivate",
                (isImageType ? "" : "0.0 as ") + "latitude",
                (isImageType ? "" : "0.0 as ") + "longitude",
                (isImageType ? "" : "0 as ") + "mini_thumb_magic",
                (isImageType ? "" : "0 as ") + "orientation",
                (isAudioType ? "" : "'' as ") + "album",
                (isAudioType ? "" : "'' as ") + "artist",
                (isAudioType ? "" : "0 as ") + "bookmark",
                (isAudioType ? "" : "0 as ") + "duration",
                (isAudioType ? "" : "'' as ") + "language",
                (isAudioType ? "" : "'' as ") + "resolution",
                (isAudioType ? "" : "'' as ") + "tags"
        };
    }

    /**
     * The throttle and listener are set before startLoading so the first delivery already reaches
     * the listener.
     */
    private static void setupAndStartLoader(int id, Loader.OnLoadCompleteListener<?> listener, AsyncTaskLoader cursorLoader) {
        cursorLoader.setUpdateThrottle(UPDATE_THROTTLE_SPEED);
        cursorLoader.registerListener(id, listener);
        cursorLoader.startLoading();
    }


    public static int getVaultSize(Context context) {

    // Each provider-backed helper acquires a client, casts its local provider to Provider and
    // releases the client after the call; -1 means the client or local provider was unavailable.
    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Provider.getContentUri(context));
        if (client != null) {
            // getLocalContentProvider returns null when the provider runs in another process,
            // which leads to the -1 result.
            final Provider vaultyContentProvider = (Provider) client.getLocalContentProvider();
            if (vaultyContentProvider != null) {
                final int size = vaultyContentProvider.getVaultSize();
                client.release();
                return size;
            }
        }
        return -1;
    }

    public static long getVaultFileSize(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Provider.getContentUri(context));
        if (client != null) {
            final Provider vaultyContentProvider = (Provider) client.getLocalContentProvider();
            if (vaultyContentProvider != null) {
                final long size = vaultyContentProvider.getVaultFileSize();
                client.release();
                return size;
            }
        }
        return -1;
    }

    /**
     *
     * @return return -1 for failure.
     */
    public static int bulkUpdate(final Context context, final ArrayList<Pair<Integer,ContentValues>> list) {

        // Sends each pair of row id and values to the provider in one call and returns its result,
        // or -1 when the provider cannot be reached.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Provider.getContentUri(context));
        if (client != null) {
            final Provider vaultyContentProvider = (Provider) client.getLocalContentProvider();
            if (vaultyContentProvider != null) {
                // The provider method takes an array, so the list is copied element by element
                // into an array of the same length.
                Pair<Integer,ContentValues>[] array = new Pair[list.size()];
                final int len = array.length;
                for (int i = 0; i < len; i++) {
                    array[i] = list.get(i);
                }
                //noinspection unchecked
                int result = vaultyContentProvider.bulkUpdate(Provider.getContentUri(), array);
                client.release();
                return result;
            } else {
                client.release();
            }
        }

        return -1;
    }

    /**
     * Returns the provider's count of missing items, or -1 when the provider object is
     * unavailable.
     */
    public static int getMissingItemTotal(final Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Provider.getContentUri(context));
        if (client != null) {
            final Provider vaultyContentProvider = (Provider) client.getLocalContentProvider();
            if (vaultyContentProvider != null) {
                int result = vaultyContentProvider.getMissingItemTotal();
                client.release();
                return result;
            }
        }
        return -1;
    }

    /**
     * Returns the provider's count of synced items, or -1 when the provider object is unavailable.
     */
    public static int getSyncedItemTotal(final Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Provider.getContentUri(context));
        if (client != null) {
            final Provider vaultyContentProvider = (Provider) client.getLocalContentProvider();
            if (vaultyContentProvider != null) {
                int result = vaultyContentProvider.getSyncedItemTotal();
                client.release();
                return result;
            }
        }
        return -1;
    }

    /**
     * This class helps for bulk inserts of status changes in the background
     * It is an async updater class.
     *
     */
    public static class AsyncUpdater {

        /**
         * Pending row updates from updateStatus, drained in batches by the worker thread.
         */
        private final LinkedBlockingQueue<Pair<Integer, ContentValues>> updates;
        /**
         * Once set, the worker exits as soon as the queue is empty; until then it keeps polling.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);

        public AsyncUpdater(final Context context) {
            updates = new LinkedBlockingQueue<>();

            new Thread(() -> {
                // Entries queued before finish is set are still written, because the loop ends
                // only when the queue is empty and finish has been called.
                while (!updates.isEmpty() || !finished.get()) {

                    // obtain a list of updates to do
                    ArrayList<Pair<Integer, ContentValues>> list = new ArrayList<>(updates.size());
                    updates.drainTo(list);

                    if(list.size()>0) {
                        ContentManager.bulkUpdate(context, list);
                    }else{
                        try {
                            // Polls every 50 ms when nothing is queued; interruption is ignored
                            // and the loop simply continues.
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

            }, "asyncUpdater").start();
        }

        /**
         * Queues one row update for the worker; put on this unbounded queue does not wait for
         * space.
         */
        public void updateStatus(Integer integer, ContentValues contentValues) {
            try {
                updates.put(new Pair<>(integer, contentValues));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Call after the last updateStatus so the worker thread writes the remaining entries and
         * then stops.
         */
        public void finish(){
            finished.set(true);
        }
    }
}
