/*
 * Keeps loaded media items per provider uri and answers MediaQuery filters from memory rather than
 * from the providers. onCursorLoaded posts each new cursor to the MediaItemRAMDatabase handler,
 * fillWindow turns a cursor's rows into items, and resultsByQuery holds the item lists that
 * queries read. createMediaList builds a sorted ItemQuery from the cache and keeps a weak
 * reference to it. refreshAll later recomputes every list still referenced and passes each new
 * list to the main thread.
 */
package app.media3

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.MediaColumnIndexes
import app.dispatch2.TaskRunner2
import app.hilt.fragments.DispatchTask
import app.provider.AsyncMediaUpdater
import com.brivinor.data.Provider
import com.brivinor.lightspeed.App
import com.brivinor.media.MediaItemRAMDatabase
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class MediaCache {
    /**
     * Weak references let lists that nothing else holds be collected; refreshAll drops the cleared
     * entries.
     */
    @JvmField
    val refs: ConcurrentLinkedQueue<WeakReference<ItemQuery>> = ConcurrentLinkedQueue()
    /**
     * Volatile so that a change from any thread is seen by the next refreshAll; while it is false,
     * refreshAll does nothing.
     */
    @Volatile
    @JvmField
    var enabled: Boolean = true
    @JvmField
    val resultsByQuery: ConcurrentHashMap<Uri, List<VaultMediaItem>> = ConcurrentHashMap()

    /**
     * An item is kept only when every condition holds: its collection lies inside one of
     * query.ranges, sortState.type is 0 or equals parentHash, hidden is null or equals isMissing,
     * the type and trash filters pass, and fileNames is null or holds the file's name. Example:
     * ranges [0..MAX] keep an item of collection 5 but drop a gallery item of collection -1.
     */
    fun queryItems(query: MediaQuery): ArrayList<VaultMediaItem> {
        var total = 0
        for (items in resultsByQuery.values) {
            total += items.size
        }
        // Sized for every cached item, which is the most the filter can keep.
        val arrayList = ArrayList<VaultMediaItem>(total)
        for (items in resultsByQuery.values) {
            for (item in items) {
                val sortType = query.sortState.type
                var inRange = false
                for (range in query.ranges) {
                    if (range.start <= item.collection && item.collection <= range.endInclusive) {
                        inRange = true
                        break
                    }
                }
                val matchesParent = sortType == 0 || sortType == item.parentHash
                val hidden = query.hidden
                val matchesHidden = hidden == null || hidden == item.isMissing
                // An enum value with an ordinal above 3 reaches the throwing branch.
                val matchesType = when (query.type.ordinal) {
                    0 -> true
                    1 -> item.isImage
                    2 -> item.isVideo
                    3 -> item.isSpecialFormat
                    else -> throw NoWhenBranchMatchedException()
                }
                val matchesTrash = when (query.trashed) {
                    null -> true
                    true -> item.trashState == RecycleState.RECYCLED
                    false -> item.trashState == RecycleState.NORMAL
                }
                val matches = if (inRange && matchesParent && matchesHidden && matchesType && matchesTrash) {
                    val fileNames = query.fileNames
                    // file must be non-null only when a name filter is set, because it is read
                    // only in that case.
                    fileNames == null || fileNames.contains(item.file!!.name)
                } else {
                    false
                }
                if (matches) {
                    arrayList.add(item)
                }
            }
        }
        return arrayList
    }

    fun createMediaList(mq: MediaQuery): ItemQuery {
        val mediaList = ItemQuery(mq)
        val result_list: ArrayList<VaultMediaItem> = queryItems(mq)
        for (item in result_list) {
            // Clears carried positions; only refreshAll restores them, and only for lists sorted
            // with mediaLock.
            item.spareIndex = -1
        }
        val sortOrder = mq.sortOrder
        if (sortOrder != null) {
            Collections.sort(result_list, sortOrder)
        }
        mediaList.addAll(result_list)
        // Only the first range decides. A start of -1 needs both the MediaStore image and video
        // results, and any other start needs the vault provider's results. Example: MediaQuery(3)
        // checks only the provider uri.
        mediaList.hasMedia = hasMediaFor(mq.ranges[0].start)
        // Registering the list lets refreshAll keep it current for as long as something references
        // it.
        refs.add(WeakReference(mediaList))
        return mediaList
    }

    fun hasMediaFor(i: Int): Boolean {
        val results = resultsByQuery
        return if (i != -1) {
            results.containsKey(Provider.Companion.getContentUri())
        } else (results.containsKey(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                && results.containsKey(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }

    fun onCursorLoaded(cursor: Cursor, providerUri: Uri) {
        // Hands the cursor and uri to the database handler's thread instead of processing them on
        // the caller's thread.
        MediaItemRAMDatabase.Companion.getHandler().post(TaskRunner2(cursor, providerUri, this, 29))
    }

    fun refreshAll() {
        if (enabled) {
            val liveQueries: ArrayList<ItemQuery> = ArrayList<ItemQuery>()
            val refIterator: MutableIterator<WeakReference<ItemQuery>> = refs.iterator()
            while (refIterator.hasNext()) {
                val queryReference: WeakReference<ItemQuery> = refIterator.next()
                val ref = queryReference.get()
                if (ref != null) {
                    liveQueries.add(ref)
                } else refs.remove(queryReference)
            }
            for (queryObj in liveQueries) {
                val list: ArrayList<VaultMediaItem> = queryItems(queryObj.query)
                // This is an identity check. Only lists sorted with the shared mediaLock
                // comparator keep each item's spareIndex, matched by file path, and new paths get
                // -1. Example: an old item at /v/a.jpg with spareIndex 4 gives the refreshed
                // /v/a.jpg index 4 before the sort runs.
                if (queryObj.query.sortOrder === MediaManager.mediaLock) {
                    // carry the previous positions over to the refreshed items
                    val spareIndexByPath: HashMap<String, Int> = HashMap<String, Int>(queryObj.size)
                    synchronized(queryObj) {
                        val oldItems: Iterator<VaultMediaItem> = queryObj.iterator()
                        while (oldItems.hasNext()) {
                            val item: VaultMediaItem = oldItems.next()
                            val f: File = item.file!!
                            spareIndexByPath.put(f.path, item.spareIndex)
                        }
                    }
                    val newItems: Iterator<VaultMediaItem> = list.iterator()
                    while (newItems.hasNext()) {
                        val result: VaultMediaItem = newItems.next()
                        val f: File = result.file!!
                        val i: Int? = spareIndexByPath.get(f.path)
                        result.spareIndex = i ?: -1
                    }
                }
                val sortOrder = queryObj.query.sortOrder
                if (sortOrder != null) {
                    Collections.sort(list, sortOrder)
                }
                // The list is filtered and sorted on this thread and only handed to the main
                // thread together with queryObj.
                App.Companion.runOnUIThread(Runnable { DispatchTask(queryObj, list, this, 16)() })
            }
        }
    }

    companion object {
        @JvmField
        var worker: HandlerWorker? = null

        /**
         * Reads the size that the item's row lacks from its image or video and queues the changed
         * columns on updater, which writes them once its queue is processed.
         */
        @JvmStatic
        fun processNext(item: VaultMediaItem, updater: AsyncMediaUpdater) {
            ArtworkLoader.loadMetadata(item, null)
            updater.queueUpdate(item)
        }

        /**
         * The items of every row of cursor, each with its own content uri (the table uri with the
         * row id), the form that the vault provider serves a file's content under.
         */
        @JvmStatic
        fun fillWindow(cursor: Cursor, providerUri: Uri): List<VaultMediaItem> {
            // Column indexes are looked up once per cursor and reused for every row.
            val indexes = MediaColumnIndexes(cursor)
            val items = ArrayList<VaultMediaItem>(cursor.count)
            // On an empty cursor isAfterLast is already true, giving an empty list.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                items.add(VaultMediaItem(cursor, indexes, providerUri, true))
                cursor.moveToNext()
            }
            return items
        }
    }
}
