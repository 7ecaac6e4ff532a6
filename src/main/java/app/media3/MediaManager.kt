/*
 * Holds app-wide media state: lazily created helpers, shared sort comparators, the single
 * MediaCache and weak references to open albums. openAlbum, queryMedia and the vault branch of
 * createFolder all build their lists through cache.createMediaList. The gallery branch of
 * createFolder (collection -1) is served from the device file system instead. findItemByFile
 * searches the cached gallery items. preload forces the loaders on the main thread before starting
 * a background load, and reloadAlbums queues a task for every album still referenced.
 */
package app.media3

import android.util.Log
import app.io.BackgroundExecutor
import app.storage.DispatchingTask
import app.layout.MultiKeyComparator
import app.sort.SortComparator
import app.tasks2.SdkBackgroundTask
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.lightspeed.App
import java.io.File
import java.lang.ref.WeakReference

object MediaManager {

    @JvmField
    val driveAccountLazy = lazy(LoaderFactory(4))

    @JvmField
    val storageLocatorLazy = lazy(LoaderFactory(9))

    @JvmField
    val dateSorter = SortComparator(3)
    @JvmField
    val nameSorter = SortComparator(4)
    @JvmField
    val sizeSorter = SortComparator(2)
    @JvmField
    val mediaLock = MultiKeyComparator()

    @JvmField
    val cache = MediaCache()
    @JvmField
    val typeSorter = SortComparator(5)

    @JvmField
    val loaderLazy = lazy(LoaderFactory(10))
    @JvmField
    val tagLazy = lazy(LoaderFactory(11))
    @JvmField
    val albumLazy = lazy(LoaderFactory(12))

    /**
     * The gallery file observer (loader 13), created on the main thread by preload.
     */
    @JvmField
    val galleryObserverLazy = lazy(LoaderFactory(13))

    @JvmField
    val albumRefs: ArrayList<WeakReference<SafeItemList>> = ArrayList()

    /**
     * Finds the cached gallery item for [file]. When no item has exactly that path, picks the
     * item with the same name whose parent folders match the most levels.
     */
    @JvmStatic
    fun findItemByFile(file: File): VaultMediaItem? {
        val hermes: MediaCache = cache
        val v: String = file.name
        val matches: ArrayList<VaultMediaItem> = ArrayList()
        for (p in hermes.resultsByQuery.values) {
            for (i in p) {
                // Only gallery items (collection -1) are searched, and an exact path match returns
                // at once.
                if (i.collection == -1) {
                    val n: String = i.file?.name ?: i.displayName
                    if (n == v) {
                        matches.add(i)
                        if (file == i.file) {
                            return i
                        }
                    }
                }
            }
        }
        var mostIdx: Int = 0
        var maxlen: Int = 0
        var mostObj: VaultMediaItem? = null
        // Each name match is scored by how many parent folder names agree while walking upward,
        // counted only while the item still has a parent. Example: for /s/DCIM/Cam/x.jpg, the item
        // /t/DCIM/Cam/x.jpg scores 2 and beats /u/Cam/x.jpg, which scores 1. An item whose folder
        // name differs scores 0 and is never chosen, so null comes back when no match scores.
        for (m in matches) {
            var parent: File? = (m.file ?: continue).parentFile
            var parentOther: File? = file.parentFile
            var idx: Int = 0
            while (parent!!.name == parentOther!!.name) {
                parent = parent.parentFile
                parentOther = parentOther.parentFile
                idx++
                var xlen: Int = parent?.path?.length ?: 0
                val ylen: Int = parentOther.path.length
                if (xlen < ylen) xlen = ylen
                if (parent != null) {
                    if (idx > mostIdx) {
                        mostIdx = idx
                        maxlen = xlen
                        mostObj = m
                    } else if (idx == mostIdx && maxlen > xlen) {
                        maxlen = xlen
                        mostObj = m
                    }
                }
            }
        }
        return mostObj
    }

    @JvmStatic
    fun openAlbum(id: Int): SafeItemList {
        val v: MediaQuery = MediaQuery(id)
        // hidden keeps its default of false, so the album holds only items of that collection that
        // are neither trashed nor missing.
        v.trashed = false
        v.sortOrder = null
        // The list is sorted by sizeSorter only when hasQuickDelete is set; otherwise items keep
        // the cache's iteration order.
        if ((driveAccountLazy.value as DriveAccountManager).hasQuickDelete) {
            v.sortOrder = sizeSorter
        }
        val array: ItemQuery = cache.createMediaList(v)
        val wrapper: SafeItemList = SafeItemList(array)
        // Cleared references are pruned on every open, so albumRefs does not keep growing with
        // closed albums.
        albumRefs.removeAll { it.get() == null }
        albumRefs.add(WeakReference<SafeItemList>(wrapper))
        return wrapper
    }

    @JvmStatic
    fun createFolder(query: MediaQuery): FileNode {
        // Any range containing -1 means the gallery, shown as a FolderNode on the device file
        // system. Its root is the query's parent directory, else the parent of the first storage
        // root when there are several roots, else that single root. Example: ranges [-1..MAX] take
        // this path even though they also cover vault collections.
        for (range in query.ranges) {
            if (range.start <= -1 && -1 <= range.endInclusive) {
                // Only an explicit true is rejected; a null trashed filter passes.
                if (query.trashed == true) {
                    throw IllegalArgumentException("cannot show trashed for gallery")
                }
                if (query.sortState.getParentDirectory() != null) {
                    val my_dir: File = query.sortState.getParentDirectory()!!
                    return FolderNode(my_dir, null)
                }
                val roots_count: Int = (storageLocatorLazy.value as DeviceStorage).roots.size
                if (roots_count > 1) {
                    val dir_obj: File = (storageLocatorLazy.value as DeviceStorage).roots[0].parentFile!!
                    return FolderNode(dir_obj, null)
                }
                val dir_obj: File = (storageLocatorLazy.value as DeviceStorage).roots[0]
                return FolderNode(dir_obj, null)
            }
        }
        val cursor: ItemQuery = cache.createMediaList(query)
        var parent_dir: File? = query.sortState.getParentDirectory()
        if (parent_dir == null) {
            // Without a parent directory the vault folder is rooted at the file-system root, so
            // every item path lies below it.
            parent_dir = File(File.separator)
        }
        val folderObj: MediaFolder = MediaFolder(cursor, parent_dir, null)
        return folderObj
    }

    @JvmStatic
    fun queryMedia(mediaQuery: MediaQuery): ItemQuery {
        return cache.createMediaList(mediaQuery)
    }

    @JvmStatic
    fun preload() {
        // A failure while creating any loader is logged, and the background thread is then not
        // started.
        if (App.Companion.isMainThread) {
            try {
                // create the loaders on the main thread before the background load starts
                loaderLazy.value
                tagLazy.value
                albumLazy.value
                galleryObserverLazy.value
                Thread(SdkBackgroundTask(20), "MediaManagerBackgroundLoad").start()
            } catch (e: Exception) {
                Log.e("MediaManager", "Error during preload initialization", e)
            }
        } else App.Companion.runOnUIThread(Runnable { LoaderFactory(8)() })
    }

    /**
     * Off the main thread each reload runs inline; on the main thread it is queued as a realtime
     * background task. Cleared references are skipped; openAlbum drops them from albumRefs.
     */
    @JvmStatic
    fun reloadAlbums() {
        val iterator = albumRefs.iterator()

        while (iterator.hasNext()) {
            val album: SafeItemList? = iterator.next().get()
            if (album != null) {
                val task = DispatchingTask(26, album, album)
                if (!App.Companion.isMainThread) {
                    task.invoke()
                } else {
                    BackgroundExecutor.instance.addREALTIMEPriorityTask("AlbumLoader", task)
                }
            }
        }
    }

}
