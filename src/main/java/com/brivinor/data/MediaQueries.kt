/*
 * Builds and runs queries against the app's media provider: it reads items that are not deleted
 * and not missing, counts rows through the in-process provider's database, starts a throttled
 * loader on the collection column, and deletes or updates rows by id. The delete and update paths
 * both build their selection with buildIdSelection. When either path catches an SQLiteException,
 * it splits the id array in half and recurses on each half until single ids remain, so one failing
 * id does not block the rest. Selection clauses and buildSelectionArgs add their parts in the same
 * order (collection, deleted, missing), so each "?" receives its own value.
 */
package com.brivinor.data

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.media3.VaultMediaItem
import app.util.closeClient
import com.brivinor.lightspeed.App
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal object MediaQueries {
    val initialized: AtomicBoolean = AtomicBoolean(false)
    val lastValue: AtomicReference<Handler?> = AtomicReference()
    val executor by lazy { Executors.newSingleThreadScheduledExecutor() }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Queries the media items that are neither deleted nor missing, optionally limited to one collection.
     */
    fun queryCollection(context: Context, newCollection: Int?): Cursor? {
        // The Uri argument is not read by getMediaProjection, so the same column list comes back
        // for any provider.
        val columns = getMediaProjection(
            Provider.getContentUri())
        var where = ""
        // Deleted and missing are passed as false, so the arguments are the collection id when one
        // is given, followed by "0" and "0".
        val args = buildSelectionArgs(
            newCollection,
            false,
            false
        )

        if (newCollection != null) {
            where += " collection = ?"
        }

        val deleted: Boolean = false
        // deleted is a non-null Boolean here, so this clause is always added, and it pairs with
        // the first "0" argument.
        if (deleted != null) {
            where += " is_deleted = ?"
        }

        val missing: Boolean? = false
        if (missing != null) {
            where += " is_missing = ?"
        }

        val orderBy: String? = null

        where = where.replace("? ", "? AND ")
        // The clauses are appended without any joiner, so the replace above puts AND after every
        // "? " that has another clause after it. With collection 3, " collection = ? is_deleted =
        // ? is_missing = ?" becomes " collection = ? AND is_deleted = ? AND is_missing = ?" with
        // args ["3","0","0"]. The final "?" has no trailing space, so no AND follows it. A null
        // orderBy leaves the row order to the provider.
        val cursor = context.contentResolver
            .query(
                Provider.getContentUri(),
                columns,
                where,
                args,
                orderBy
            )

        // The cursor may be null when the resolver returns null, and it is returned open.
        return cursor
    }

    /**
     * Builds the selection arguments, in the order of the clauses built in [queryCollection].
     */
    fun buildSelectionArgs(
        collection: Int?,
        deleted: Boolean?,
        missing: Boolean?
    ): Array<String> {
        var arguments: MutableList<String> = ArrayList()
        if (collection != null) {
            arguments.add(collection.toString())
        }

        if (deleted != null) {
            // Booleans are sent as "1" or "0" because selection arguments are strings compared
            // against the integer flag columns.
            arguments.add(if (deleted) "1" else "0")
        }

        if (missing != null) {
            arguments.add(if (missing) "1" else "0")
        }

        return arguments.toTypedArray()
    }

    /**
     * Counts the media items that are not marked as deleted, or returns -1 if the provider is not local.
     */
    fun countItems(context: Context?): Int {
        // A null context throws at the !! before any client is acquired.
        val client =
            context!!.contentResolver.acquireContentProviderClient(
                Provider.getContentUri(context))

        // localContentProvider is non-null only when the provider runs in this process. For a
        // remote provider it is null, and the result stays -1.
        val provider = client?.localContentProvider as Provider?
        var number = -1

        if (client != null && provider != null) {
            // Queries the provider's database directly rather than going through the resolver,
            // counting the rows where is_deleted=0.
            val cursor = provider.database.query(
                "Media",
                arrayOf("count(*)"),
                "is_deleted=0",
                null,
                null,
                null,
                null
            )

            // count(*) always yields exactly one row, so moving to the first row and reading
            // column 0 gives the total.
            cursor.moveToFirst()
            number = cursor.getInt(0)
            cursor.close()
        }

        // The client is closed whether or not the count ran.
        if (client != null) {
            closeClient(client)
        }

        return number
    }


    fun createMediaLoader(context: Context, listener: Loader.OnLoadCompleteListener<Cursor>): CursorLoader {
        val mCollection = arrayOf("collection")
        val cursorLoader = CursorLoader(
            context,
            Provider.getContentUri(),
            mCollection,
            null,
            null,
            null
        )
        // Reloads triggered by content changes are spaced at least 250 ms apart. The listener is
        // registered under id 12, and the loader is returned already started.
        cursorLoader.setUpdateThrottle(250)
        cursorLoader.registerListener(12, listener)
        cursorLoader.startLoading()
        return cursorLoader
    }


    /**
     * Get the list of columns that are available for each media item.
     */
    fun getMediaProjection(provider: Uri?): Array<String?> {
        // The "_sizer" expression negates the size, so a file of 2048 bytes yields -2048, and an
        // ascending sort on _sizer lists the largest files first.
        return arrayOf<String?>(
            "uri",
            "_id",
            "path",
            "collection",
            "version_id",
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            "(0 - " + MediaStore.MediaColumns.SIZE + ") as _sizer",
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DESCRIPTION,
            "isprivate",
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
            MediaStore.Video.VideoColumns.ALBUM,
            MediaStore.Video.VideoColumns.ARTIST,
            MediaStore.Video.VideoColumns.BOOKMARK,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.LANGUAGE,
            MediaStore.Video.VideoColumns.RESOLUTION,
            MediaStore.Video.VideoColumns.TAGS
        )
    }

    /**
     * Remove media items from the media database.
     */
    fun deleteByIds(resolver: ContentResolver, mediaIds: IntArray) {
        val mediaStoreUri = Provider.getContentUri()
        try {
            // The ids are written into the selection itself, which is why no selection arguments
            // are passed.
            resolver.delete(
                mediaStoreUri,
                buildIdSelection(mediaIds),
                null
            )
        } catch (sqle: SQLiteException) {
            // A single id, or an empty array, ends the recursion, and its error is only printed.
            // With 5 ids, shr 1 gives 2, so the halves are [0,2) and [2,5).
            if (mediaIds.size <= 1) {
                sqle.printStackTrace()
                return
            }

            // Retry each half of the ids on its own.
            deleteByIds(
                resolver,
                mediaIds.copyOfRange(
                    0,
                    (mediaIds.size shr 1)
                )
            )
            deleteByIds(
                resolver,
                mediaIds.copyOfRange(
                    (mediaIds.size shr 1),
                    mediaIds.size
                )
            )
        }
    }

    /**
     * Writes the new width and height to the row matching the item's MediaStore id, using the app
     * context's resolver.
     */
    fun updateDimensions(mediaItem: VaultMediaItem, w: Int, h: Int) {
        val resolver = App.getContext().contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.WIDTH, w)
        values.put(MediaStore.MediaColumns.HEIGHT, h)
        updateByIds(resolver, values, mediaItem.mediaStoreId)


    }

    /**
     * Builds an "_id IN (...)" selection for the given ids.
     */
    fun buildIdSelection(mediaIds: IntArray): String {
        // For ids [4,9,12] the builder produces "_id IN (4,9,12,", deleteCharAt drops the trailing
        // comma, and the replace at the end appends ")".
        val builder = StringBuilder("_id")
        builder.append(" IN (")

        for (id in mediaIds) {
            builder.append(id)
            builder.append(",")
        }

        builder.deleteCharAt(builder.length - 1)
        builder.replace(builder.length, builder.length, ")")
        return builder.toString()
    }

    fun updateByIds(resolver: ContentResolver, values: ContentValues?, vararg id: Int) {
        val mediaStoreUri = Provider.getContentUri()
        try {
            // More than 500 ids are routed into the same split path as a failure. For example,
            // 1200 ids become two halves of 600, and then four quarters of 300, which go through.
            if (id.size > 500) {
                throw SQLiteException("query is too big")
            }

            // A result of -1 is also turned into an exception so that it reuses the halving retry
            // below.
            if (resolver.update(mediaStoreUri, values, buildIdSelection(id), arrayOf()) == -1) {
                throw SQLiteException("needs to retry")
            }

        } catch (sqle: SQLiteException) {
            // As in deleteByIds, a single id stops the splitting, and its error is printed and
            // dropped.
            if (id.size <= 1) {
                sqle.printStackTrace()
                return
            }

            // Retry each half of the ids on its own.
            updateByIds(
                resolver, values,
                *id.copyOfRange(
                    0,
                    (id.size shr 1)
                )
            )
            updateByIds(
                resolver, values,
                *id.copyOfRange(
                    (id.size shr 1),
                    id.size
                )
            )
        }

    }
}
