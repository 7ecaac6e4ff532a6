/*
 * Serves vault media from SQLite through the ContentProvider API. Inserts, updates, deletes and
 * queries all hit the media table whatever the URI. Each write that changes rows calls
 * notifyChange on the root content URI. bulkInsert retries failing chunks by halving them, and
 * bulkUpdate rolls back as a whole. openAssetFile streams a cached item through a pipe filled in
 * the background, and the companion caches the authority URI and builds the extension-to-MIME map
 * used by getType.
 */
package com.brivinor.data

import app.fileops.FileUtils
import lazies.LazyFactory
import app.media3.MediaManager
import app.media3.MediaQuery
import app.provider.MediaExportTask
import app.provider.ProviderLazyHolder
import app.provider.SyncObserver
import strings.StringUtils
import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Pair
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import java.io.FileNotFoundException
import java.io.IOException

class Provider : ContentProvider() {

    /**
     * Both lazies run ProviderLazyHolder with this provider and 0 or 1; database reads the second
     * and casts its value.
     */
    val helperLazy = lazy(ProviderLazyHolder(this, 0))

    private val databaseLazy = LazyFactory.create(ProviderLazyHolder(this, 1))

    /**
     * The inherited applyBatch applies each operation in turn, through this provider's insert,
     * update and delete.
     */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        val it = super.applyBatch(operations)
        return it
    }

    /**
     * Example: 5 rows with a bad row at index 3. All 5 fail, so the chunk splits into rows 0-1 and
     * rows 2-4. Rows 0-1 commit, and rows 2-4 split into row 2 and rows 3-4. Row 2 commits, then
     * rows 3-4 split into row 3 and row 4. Row 3 fails and is dropped, and row 4 commits,
     * returning 4.
     */
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {

        // Chunks that fail are split in half and retried until single rows remain
        val queue = ArrayList<Array<out ContentValues>>(listOf(values))
        var success = 0
        while (queue.isNotEmpty()) {
            val nextQueue = ArrayList<Array<out ContentValues>>()
            for (chunk in queue) {
                database.beginTransaction()
                val result = try {
                    for (rows in chunk) {
                        val rowId = database.insertOrThrow("media", null, rows)
                        if (rowId <= 0) {
                            throw SQLException("Failed to insert row into Vaulty's database")
                        }
                    }
                    database.setTransactionSuccessful()
                    chunk.size
                } catch (e: Exception) {
                    0
                } finally {
                    // Errors from ending the transaction are swallowed so one chunk cannot stop
                    // the remaining ones.
                    try {
                        database.endTransaction()
                    } catch(e: Exception) {}
                }
                success += result
                // A single-row chunk that fails is not requeued, so the loop ends once every chunk
                // has committed or shrunk to one row.
                if (result == 0) {
                    val length = chunk.size
                    if (length > 1) {
                        nextQueue.add(chunk.sliceArray(0 until (length shr 1)))
                        nextQueue.add(chunk.sliceArray((length shr 1) until length))
                    }
                }
            }
            queue.clear()
            queue.addAll(nextQueue)
        }
        if (success > 0) {
            notifyChange()
        }
        return success
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        var count: Int = 0

        try {
            database.beginTransaction()

            count = database.delete("media", selection, selectionArgs)
            database.setTransactionSuccessful()
        } catch (e : RuntimeException) {
            // Unlike the other writes, delete rethrows after logging, and the finally block still
            // ends, and so rolls back, the transaction.
            Log.e("Provider_", "Error in transaction", e);
            throw e;
        } finally {
            database.endTransaction()
        }
        if (count > 0) {
            notifyChange()
        }
        return count
    }

    override fun getType(uri: Uri): String? {
        val url: String = uri.toString()
        // Matches the first extension key found anywhere in the URI text. HashMap order is
        // unspecified, so a URI holding two keys may map to either one.
        for (key in MIME_TYPES.keys) {
            if (StringUtils.contains(url, key, false)) {
                return MIME_TYPES[key]
            }
        }
        return null
    }


    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var rowID: Long = 0
        try {

            // Failures are swallowed, so the caller only sees null; on success the given URI gets
            // the new row id appended.
            rowID = database.insertWithOnConflict("media", null, values, SQLiteDatabase.CONFLICT_ROLLBACK)

        } catch(e: Exception) {

        }


        if (rowID > 0) {
            notifyChange()
            return ContentUris.withAppendedId(uri, rowID)
        }
        return null

    }

    val database: SQLiteDatabase
        get() = databaseLazy.value as SQLiteDatabase

    override fun onCreate(): Boolean {
        val syncObserver = SyncObserver(this)
        // true also registers for descendant URIs, so SyncObserver hears changes below the root
        // URI too.
        context!!.contentResolver.registerContentObserver(
            getContentUri(context!!),
            true,
            syncObserver
        )
        return true
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        var fd: AssetFileDescriptor? = null
        // Any mode other than "r" returns null.
        if ("r" == mode) {
            try {
                // The last path segment must be the item's mediaStoreId; only cached items that
                // are not missing can match.
                val mediaId = uri.pathSegments.last().toInt()
                val media = MediaManager.cache.query(MediaQuery.PRESET_GET_ALL_NON_MISSING)
                    .firstOrNull {
                        it.mediaStoreId == mediaId

                    }
                if (media != null) {
                    // The export task writes into the pipe's write end on the thread pool. The
                    // caller reads from the read end, whose declared length is media.dataSize.
                    val pipe = ParcelFileDescriptor.createPipe()
                    val wDesc = pipe[1]
                    MediaExportTask(wDesc, media).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                    fd = AssetFileDescriptor(pipe[0], 0, media.dataSize)
                }
            } catch (e: IOException) {
                throw FileNotFoundException("failure making pipe")
            }
        }
        return fd
    }

    override fun query(
        uri: Uri, projection: Array<out String?>?,
        selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?
    ): Cursor {
        val cursor = when {
            // A lone "collection" projection with no selection returns per-collection counts of
            // rows that are neither deleted nor missing. This branch ignores selectionArgs and
            // sortOrder.
            projection != null && projection.size == 1 && projection[0] == "collection" && selection == null -> {
                database.rawQuery("select collection, count(collection) AS '_count' from Media where is_deleted = 0 AND is_missing = 0  group by collection", null)
            }
            else -> {
                database.query("Media", projection, selection, selectionArgs, null, null, sortOrder)
            }
        }
        // Registers the cursor for change notifications on the queried URI.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    /**
     * Items in the vault: rows not marked as deleted.
     */
    fun getVaultSize(): Int = countRows("is_deleted = 0")

    /**
     * Bytes taken by the items in the vault, 0 when it is empty.
     */
    fun getVaultFileSize(): Long {
        val cursor = database.rawQuery("SELECT SUM(_size) FROM Media WHERE is_deleted = 0", null)
        cursor.use {
            // SUM yields NULL when no row matches, which is why an empty vault reports 0.
            return if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L
        }
    }

    fun getMissingItemTotal(): Int = countRows("is_missing != 0")

    fun getSyncedItemTotal(): Int = countRows("is_SYNCED != 0")

    private fun countRows(selection: String): Int {
        // count(*) as the only column gives one row, read as an int.
        val cursor = database.query("Media", arrayOf("count(*)"), selection, null, null, null, null)
        cursor.use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    /**
     * Writes each pair's values into the row whose _id is the pair's first, all in one
     * transaction that is rolled back when any row is missing. Returns the rows written, 0 after a
     * rollback.
     */
    fun bulkUpdate(uri: Uri, items: Array<Pair<Int, ContentValues>>): Int {
        var count = 0
        database.beginTransaction()
        try {
            for (item in items) {
                if (database.update("media", item.second, "_id=?", arrayOf(item.first.toString())) <= 0) {
                    throw SQLException("Failed to update row " + item.first)
                }
                count++
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            // Example: ids 4 and 9 with no row 9. Row 4 is counted, row 9 throws, and count resets
            // to 0. The rollback undoes row 4, and no change is notified.
            count = 0
        } finally {
            try {
                database.endTransaction()
            } catch (e: Exception) {}
        }
        if (count > 0) {
            notifyChange()
        }
        return count
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String?>?
    ): Int {
        var count: Int = 0

        database.beginTransaction()

        try {
            // A throw here leaves count at 0, and the swallowed exception makes update return 0.
            count = database.update("media", values, selection, selectionArgs)
            database.setTransactionSuccessful()

            if (count > 0) {
                notifyChange()
            }

        } catch (e: Exception) {

        } finally {
            try {
                database.endTransaction()
            } catch(e: Exception) {}
        }

        return count
    }

    companion object {

        /**
         * Volatile so a URI built on one thread is seen by others. Two threads may both build it,
         * but they produce equal URIs.
         */
        @Volatile
        private var cachedContentUri: Uri? = null

        // Helper for getType() implementation
        val MIME_TYPES: HashMap<String, String> = HashMap()

        /**
         * JvmOverloads also gives Java callers a no-argument form that uses the application
         * context.
         */
        @JvmStatic
        @JvmOverloads
        fun getProviderAuthority(context: Context = App.getContext()): String =
            context.getString(R.string.media_provider_authority)

        private fun buildContentUri(context: Context): Uri {
            val a = getProviderAuthority(context)
            val cuj = "content://$a/"
            val urc = Uri.parse(cuj)
            return urc
        }

        @JvmStatic
        val contentUri: Uri
            get() = cachedContentUri ?: getContentUri(App.getContext())

        @JvmStatic
        fun getContentUri(
            context: Context = App.getContext()
        ): Uri = cachedContentUri ?: buildContentUri(context).also {
            cachedContentUri = it
        }

        @JvmStatic
        fun notifyChange() {
            App.getContext().contentResolver.notifyChange(contentUri, null)
        }

        private fun addMimeTypes(
            mimeTypes: HashMap<String, String>,
            extensionsStrings: Array<String>, mimeCategory: String
        ) {
            for (ext in extensionsStrings) {
                // For ext "png" and category "image" this stores ".png" mapped to "image/png".
                mimeTypes[".$ext"] = "$mimeCategory/$ext"
            }
        }

        init {
            // Video extensions are added after image ones, so an extension in both lists maps to
            // video.
            FileUtils.apply {
                addMimeTypes(
                    MIME_TYPES,
                    imageExtensions, "image"
                )
                addMimeTypes(
                    MIME_TYPES,
                    videoExtensions,
                    "video"
                )
            }
        }
    }
}

/**
 * Lets openAssetFile query the media cache with a MediaQuery preset.
 */
private fun app.media3.MediaCache.query(query: MediaQuery): List<app.media3.VaultMediaItem> = queryItems(query)
