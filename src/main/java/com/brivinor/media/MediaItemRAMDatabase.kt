/*
 * Keeps an in-memory copy of media rows, one array per provider URI, and serves filtered, sorted
 * live lists from it. loadDataFromCursor reads a cursor on a single background HandlerThread,
 * replaces that URI's array, then rebuilds every registered list. getMediaItems builds a list at
 * once and registers it by weak reference, so later loads refresh it until it is
 * garbage-collected. Rebuilt contents are swapped in on the UI thread under the list's lock, and
 * pauseUpdates suppresses refreshes until resumeUpdates runs one. findItemByFile looks up an item
 * by path and falls back to the closest parent-directory match.
 */
package com.brivinor.media

import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.StaleDataException
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.brivinor.database.DatabaseHelper
import com.brivinor.lightspeed.App
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class MediaItemRAMDatabase {

    private var oldCursor: Cursor? = null
    /**
     * Weak references keep registration from holding lists in memory, and cleared entries are
     * dropped during a refresh.
     */
    private val activeLists: ConcurrentLinkedQueue<WeakReference<MediaArrayList>> =
        ConcurrentLinkedQueue()
    private val mediaSets: ConcurrentHashMap<Uri, Array<MediaItem>> = ConcurrentHashMap()
    /**
     * Volatile because refreshes read it on the worker thread while callers set it from other
     * threads.
     */
    @Volatile private var enabled = true

    fun pauseUpdates() {
        enabled = false
    }

    fun resumeUpdates() {
        enabled = true
        // Runs on the caller's thread and picks up any loads stored while updates were paused.
        updateActiveLists()
    }

    fun loadDataFromCursor(cursor: Cursor, providerUri: Uri) {
        // All loads run one at a time on the shared worker thread, so arrays are replaced in
        // arrival order.
        getHandler().post {
            var tmp: Array<MediaItem>

            try {
                tmp = fillWindow(cursor, providerUri)
                oldCursor = cursor
                mediaSets[providerUri] = tmp
                updateActiveLists()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: StaleDataException) {
                e.printStackTrace()
            } catch (e: CursorIndexOutOfBoundsException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    private fun updateActiveLists() {
        if (enabled) {
            for (wr in activeLists) {
                val list = wr.get()
                if (list != null) {
                    val tmp = ArrayList<MediaItem>()
                    val mq = list.query
                    buildList(mq, tmp)
                    // True once any provider has delivered data, even when nothing matched this
                    // query.
                    list.loaded = mediaSets.size != 0

                    // For random sort, each new item takes the random value of the old item with
                    // the same path, so items keep their keys across a refresh.
                    if (list.query.sort === MediaManager.sortRandom) {
                        val oldMap = HashMap<String, MediaItem>()

                        // Locked because the UI thread swaps this list's contents under the same
                        // lock.
                        synchronized(list) {
                            for (mi in list) {
                                val k = mi.file!!.path
                                oldMap[k] = mi
                            }
                        }

                        if (tmp.size > 0) {
                            for (mi in tmp) {
                                val k = mi.file!!.path
                                val oldT = oldMap[k]

                                if (oldT != null) {
                                    mi.random = oldT.random
                                }
                            }
                        }
                    }

                    if (list.query.sort != null) {
                        tmp.sortWith(list.query.sort!!)
                    }

                    // The new contents are built off the UI thread and replaced in a single locked
                    // step there.
                    App.runOnUIThread {
                        synchronized(list) {
                            list.clear()
                            list.addAll(tmp)
                        }
                        list.notifyChanged()
                    }
                } else {
                    // ConcurrentLinkedQueue permits removal while it is being iterated.
                    activeLists.remove(wr)
                }
            }
        }
    }

    fun getMediaItems(mq: MediaQuery): MediaArrayList {
        val list = MediaArrayList(mq)
        val tmp: MutableList<MediaItem> = ArrayList(50000) // 50k

        buildList(mq, tmp)

        for (mi in tmp) {
            // These MediaItem objects are shared with every list built from mediaSets, so this
            // resets random for all of them.
            mi.random = -1
        }

        if (mq.sort != null) {
            tmp.sortWith(mq.sort!!)
        }

        list.addAll(tmp)
        list.loaded = mediaSets.size != 0
        activeLists.add(WeakReference(list))
        return list
    }

    private fun buildList(mq: MediaQuery, list: MutableList<MediaItem>) {
        // A non-null fileNames selects items by bare file name across all collections, ignoring
        // album, collection and filter.
        if (mq.fileNames == null) {
            val bucketId = mq.album.bucketId
            val collectionId = mq.collectionId
            val filterImages = "image" == mq.filter
            val filterVideos = "video" == mq.filter

            for (arr in mediaSets.values) {
                for (mi in arr) {
                    // A bucketId of 0 matches any bucket, and a filter other than "image" or
                    // "video" applies no type filter.
                    if (mi.collectionId == collectionId &&
                        (bucketId == 0 || bucketId == mi.bucketId) &&
                        (!filterImages || mi.isImage) &&
                        (!filterVideos || mi.isVideo)
                    ) {
                        list.add(mi)
                    }
                }
            }
        } else {
            for (arr in mediaSets.values) {
                for (mi in arr) {
                    if (mq.fileNames!!.contains(mi.file!!.name)) {
                        list.add(mi)
                    }
                }
            }
        }
    }

    /**
     * Stays true until the first successful load stores an array.
     */
    val isLoading: Boolean
        get() = mediaSets.size == 0

    fun findItemByFile(collectionId: Int, file: File): MediaItem? {
        var bestItem: MediaItem? = null

        val fileName = file.name
        val tmp: MutableList<MediaItem> = ArrayList()

        for (arr in mediaSets.values) {
            for (t1 in arr) {
                if (t1.collectionId == collectionId && t1.name == fileName) {
                    tmp.add(t1)

                    // An exact file match returns at once; same-name items from the collection are
                    // kept for scoring.
                    if (file == t1.file) {
                        return t1
                    }
                }
            }
        }

        var bestDepth = 0
        var bestPathLen = 0

        // No exact match: pick the candidate whose parent directory names match the query's the deepest
        for (t1 in tmp) {
            val f1 = t1.file
            var p1 = f1!!.parentFile
            var p2 = file.parentFile
            var depth = 0

            // Depth counts matching parent names walking upward; /a/x/y/img.jpg against
            // /b/x/y/img.jpg matches y and x, giving depth 2. If no candidate shares even the
            // immediate parent's name, null is returned.
            while (p1!!.name == p2!!.name) {
                p1 = p1.parentFile
                p2 = p2.parentFile
                depth++
                val pathLen = (p1?.path?.length ?: 0).coerceAtLeast(p2!!.path.length)

                if (p1 != null) {
                    if (depth > bestDepth) {
                        bestDepth = depth
                        bestPathLen = pathLen
                        bestItem = t1
                    } else if (depth == bestDepth && pathLen < bestPathLen) {
                        bestPathLen = pathLen
                        bestItem = t1
                    }
                }
            }
        }

        return bestItem
    }

    private class WorkThread : HandlerThread("MediaItemDatabase") {
        var handler: Handler

        init {
            // The thread has to be started before its looper exists, so start() precedes creating
            // the Handler.
            start()
            handler = Handler(looper)
        }
    }

    companion object {
        private var workThread: WorkThread? = null

        fun getHandler(): Handler {
            // Created on first use and reused by later calls.
            val wt = workThread ?: WorkThread()
            workThread = wt
            return wt.handler
        }

        @JvmStatic
        @Throws(IllegalStateException::class, StaleDataException::class)
        fun fillWindow(cursor: Cursor, providerUri: Uri): Array<MediaItem> {
            // Column indices are resolved once and reused for every row.
            val idx = DatabaseHelper.MediaColumnIndex(cursor)

            // On an empty cursor isAfterLast is already true, so the loop adds nothing and an
            // empty array is returned.
            cursor.moveToFirst()

            val itemsTmp = ArrayList<MediaItem>(cursor.count)

            while (!cursor.isAfterLast) {
                itemsTmp.add(MediaItem(cursor, idx, providerUri))
                cursor.moveToNext()
            }

            return itemsTmp.toTypedArray()
        }
    }
}
