/*
 * Keeps album cover choices in memory as a map from collection id to album id to file name, and
 * turns them into files. getThumbnailFile merges the maps of every collection whose id falls in
 * one of the given ranges, then looks up the album. The result is the stored name used as a path,
 * a file in the data directory, or the matching file from loadedItems. loadCollection queries
 * media for one collection's stored names. removeThumbnail drops an entry, re-queries, reloads
 * albums and saves the whole map under album_thumbnails.
 */
package app.storage2

import app.media3.ItemQuery
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.VaultMediaItem
import app.storage.DispatchingTask
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker as BaseFragment
import entrypoint.EntryPointResolver
import ranges.IdRange
import ranges.ItemRange
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

object AlbumThumbnailCache {
    val lock: ThumbnailLoadListener = ThumbnailLoadListener()
    /**
     * Compared with -1 in getThumbnailFile and passed to removeThumbnail when a cover no longer
     * matches its album.
     */
    var activeCollectionId: Int = 0

    /**
     * While this is null, getThumbnailFile returns null and removeThumbnail does nothing, but
     * loadCollection throws.
     */
    var thumbnailsByCollection: ConcurrentHashMap<Int?, ConcurrentHashMap<Int?, String?>?>? = null
    /**
     * The latest loadCollection result, searched by getThumbnailFile for a file with the stored
     * name.
     */
    var loadedItems: ItemQuery? = null

    val settings: VaultLocation? = (EntryPointResolver.resolve(App.Companion.context,
        BaseFragment::class.java) as AppComponentImpl).settings as VaultLocation

    /**
     * Returns null when nothing matches. Range bounds are inclusive, so range 10..20 picks
     * collections 10, 15 and 20. When two picked collections cover the same album id, the later
     * one overwrites the earlier in merged.
     */
    fun getThumbnailFile(collectionIds: Array<IdRange?>, integer: Int?): File? {
        val thumbnails = thumbnailsByCollection
        if (thumbnails != null) {
            val merged = HashMap<Int?, String?>()
            var ci = 0
            val cn = collectionIds.size
            while (ci < cn) {
                val range: ItemRange? = collectionIds[ci]

                val keys = LinkedHashMap<Int?, ConcurrentHashMap<Int?, String?>?>()
                for (entry in thumbnails.entries) {
                    // A null range throws here unless thumbnails is empty.
                    val first = range!!.first
                    val last = range.last
                    val key = entry.key!!
                    if (first <= key && key <= last) {
                        keys[entry.key] = entry.value
                    }
                }

                var it = keys.entries.iterator()
                while (it.hasNext()) {
                    merged.putAll(it.next().value!!)
                }
                ci++
            }

            if (!merged.isEmpty()) {
                val fileName = merged.get(integer)
                if (fileName != null) {
                    // With activeCollectionId -1, the stored name is used as a path as it is, and
                    // a DispatchingTask for it is queued at higher priority before the file is
                    // returned.
                    if (activeCollectionId == -1) {
                        val f = File(fileName)
                        BackgroundTasks.addHigherPriorityTask(
                            task = DispatchingTask(4, f, integer)
                        )
                        return f
                    }

                    val items = loadedItems
                    // Without loaded media, the name is resolved against the data directory and no
                    // match is checked.
                    if (items == null || !items.hasMedia) {
                        return File((settings as AppSettings).getDataDirectory(), fileName)
                    }

                    val iterator = items.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next() as VaultMediaItem
                        if (item.file!!.name == fileName) {
                            // Album id 0 accepts any item with the right name. Otherwise the
                            // item's parentHash must equal the album id, or the cover is removed
                            // and null returned. For example, album 7 found under parentHash 9 is
                            // removed, and a null album id always is.
                            if (integer == null || integer != 0) {
                                val parentHash = item.parentHash
                                if (integer == null || integer != parentHash) {
                                    removeThumbnail(activeCollectionId, integer)
                                    return null
                                }
                            }
                            return item.file
                        }
                    }
                }
            }
        }
        return null
    }


    fun loadCollection(i: Int) {
        if (i > -1) {
            // Negative ids are ignored. An absent or empty map leaves loadedItems unchanged.
            val map = thumbnailsByCollection!!.get(i)
            if (map != null && map.size > 0) {
                val query = MediaQuery(i)
                val set = HashSet<String>(map.size)
                for (value in map.values) {
                    val str = value!!
                    set.add(str)
                }
                // The stored file names become the query's fileNames. The new query replaces
                // loadedItems and notifies lock.
                query.fileNames = set
                val itemQuery = MediaManager.queryMedia(query)
                loadedItems = itemQuery
                itemQuery.registerObserver(lock)
            }
        }
    }

    /**
     * Does nothing unless album integer had a cover in collection i. An emptied collection map is
     * removed, so loadCollection(i) then finds no map and keeps the previous loadedItems.
     */
    fun removeThumbnail(i: Int, integer: Int?) {
        val map = thumbnailsByCollection
        if (map != null) {
            val map2 = map.get(i)
            if (map2 != null && map2.remove(integer) != null) {
                if (map2.size == 0) {
                    map.remove(i)
                }
                loadCollection(i)
                MediaManager.reloadAlbums()

                val value = settings as AppSettings
                // The whole outer map, not just collection i, is serialized and saved, then the
                // sync version is bumped.
                val serialized = AppSettings.serializeMap(map)
                val key = "album_thumbnails"
                val result = value.saveString(key, serialized)
                value.bumpSyncVersion()
            }
        }
    }

    /**
     * In a folder view the album shows its folder's own first item: the chosen cover of the album
     * in that collection is dropped for this session, nothing is saved.
     */
    fun setFolderThumbnail(collection: Int, album: Int) {
        // An emptied inner map is kept rather than removed, so loadCollection sees size 0 and runs
        // no query.
        val map = thumbnailsByCollection?.get(collection)
        if (map != null && map.remove(album) != null) {
            loadCollection(collection)
            MediaManager.reloadAlbums()
        }
    }
}
