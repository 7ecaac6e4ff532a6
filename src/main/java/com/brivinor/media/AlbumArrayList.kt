/*
 * Groups the media items of a MediaArrayList into albums by bucket id and keeps the result as a
 * copy-on-write list that other components can observe. The list registers itself with the source
 * and loads once at construction. It reloads whenever the source reports a change. Each load
 * builds a fresh album list away from the main thread, then replaces the contents and notifies
 * this list's own observers on the UI thread. Albums are sorted by folder name, can be preceded by
 * an all-items album, and take custom thumbnails where one is stored.
 */
package com.brivinor.media

import android.database.DataSetObservable
import android.database.DataSetObserver
import com.brivinor.albums.model.Album
import com.brivinor.albums.model.AlbumThumbnailManager
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.settings.model.Settings
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Being a CopyOnWriteArrayList lets worker threads iterate a stable snapshot while the UI thread
 * clears and refills the contents.
 */
class AlbumArrayList(private val dataSource: MediaArrayList) : CopyOnWriteArrayList<Album>() {
    var loaded = false

    private val observable = DataSetObservable()
    /**
     * Rebuilds the albums each time the media source reports a change.
     */
    private val observer: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            loadAlbums()
        }
    }

    /**
     * Calling onChanged directly runs the first load at construction, without waiting for the
     * source to change.
     */
    init {
        dataSource.registerObserver(observer)
        observer.onChanged()
    }

    override val size: Int
        get() = super.size

    fun loadAlbums() {
        // The main thread is recognised by its name. A call from it queues the build as a
        // realtime-priority task, while a call from any other thread builds on that thread.
        if (Thread.currentThread().name.equals("main", ignoreCase = true)) {
            BackgroundTasks.addREALTIMEPriorityTask("AlbumLoader") {
                val list = compileAlbums()
                App.runOnUIThread {
                    // Clearing, refilling and notifying happen together on the UI thread, so
                    // observers are notified only after the list is full again.
                    this@AlbumArrayList.clear()
                    addAll(list)
                    notifyChanged()
                }

                // Reads each album's thumbnailSource on the worker thread, iterating the list as
                // it is at that moment.
                for (album in this@AlbumArrayList) {
                    album.thumbnailSource
                }
            }
        } else {
            // Same sequence as the main-thread branch, run directly on the calling thread.
            val list = compileAlbums()
            App.runOnUIThread {
                this@AlbumArrayList.clear()
                addAll(list)
                notifyChanged()
            }

            for (album in this@AlbumArrayList) {
                album.thumbnailSource
            }
        }
    }

    /**
     * Makes one pass over the source, keyed by bucket id, while also counting all items and synced
     * items for the all-items album. Returns a new list and leaves this list untouched.
     */
    fun compileAlbums(): ArrayList<Album> {
        var size = 0
        var synced = 0
        var album: Album?
        val folders = HashMap<Int, Album>()
        for (mediaItem in dataSource) {
            val bucketId = mediaItem.bucketId
            album = folders[bucketId]
            if (album == null) {
                // The first item seen in a bucket creates the album, named after the parent folder
                // of its restore path, which must be non-null. Later items in the bucket only
                // increment the album's size.
                album = Album(mediaItem, mediaItem.restorePath!!.parent, bucketId)

                folders[bucketId] = album
            } else {
                album.incrementSize()
            }

            // Synced items count toward their own album and toward the overall total.
            if (mediaItem.isSynced) {
                album.filesSynced.incrementAndGet()
                synced++
            }

            size++
        }

        // Sorts albums case-insensitively by folder name, so "beach" comes before "Camera".
        val temp = ArrayList<Album>(folders.size)
        temp.addAll(folders.values)
        temp.sortWith(Comparator { lhs, rhs ->
            String.CASE_INSENSITIVE_ORDER.compare(
                lhs.folderName,
                rhs.folderName
            )
        })

        // add the 'all items' album
        if (Settings.showAllItemsAlbum && temp.size > 1) {
            // The all-items album is added only when the setting is on and more than one album
            // exists. Its thumbnail is the file of the first album, in sorted order, whose
            // thumbnailSource is non-null.
            var bestThumbnailCandidate: File? = null
            for (ab in temp) {
                val item = ab.thumbnailSource
                if (item != null) {
                    bestThumbnailCandidate = item.file
                    break
                }
            }

            // Takes the totals from the pass above. For example, 5 items across 2 buckets with 3
            // synced gives size 5 and filesSynced 3, and the album is placed at index 0.
            album = Album(
                bestThumbnailCandidate!!,
                size
            )

            album.filesSynced.set(synced)
            temp.add(0, album)
        }

        // Custom thumbnails are applied after sorting and after the all-items album is inserted.
        setCustomThumbnails(temp)

        return temp
    }

    /**
     * Looks up a stored thumbnail for each album by the source query's collection id and the
     * album's bucket id. A non-null result replaces the album's thumbnail, and a null result
     * leaves it as it is.
     */
    private fun setCustomThumbnails(albumList: ArrayList<Album>) {
        val temp = ArrayList<Album>()

        for (album in albumList) {
            val customThumbnailFile =
                AlbumThumbnailManager.getThumbnail(dataSource.query.collectionId, album.bucketId)
            if (customThumbnailFile != null) {
                album.thumbnail = customThumbnailFile
            }
        }

        // add the 'all items' album
        if (temp.size > 1 && Settings.showAllItemsAlbum) {
            var bestThumbnailCandidate: File? = null
            val customThumbnailFile =
                AlbumThumbnailManager.getThumbnail(-1, null)
            if (customThumbnailFile != null) {
                bestThumbnailCandidate = customThumbnailFile
            }

            val album = Album(
                bestThumbnailCandidate!!,
                0
            )

            album.filesSynced.set(0)
            temp.add(0, album)
        }
    }

    /**
     * These observers are told after every reload, once the new albums are in place.
     */
    fun registerObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun notifyChanged() {
        observable.notifyChanged()
    }
}
