/*
 * Keeps, for each collection, a map from album id to its chosen thumbnail, read from Settings and
 * written back after every change. Collection -1 stores full paths, while other collections store
 * file names. Those names are resolved through a vault list queried for exactly those names, or
 * against the vault data directory. load must run first: until then setItem and removeItem do
 * nothing and getThumbnail returns null. Every change reloads the vault list and calls
 * MediaManager.reloadAlbums so albums pick up the new thumbnail.
 */
package com.brivinor.albums.model

import android.database.DataSetObserver
import android.os.Handler
import android.os.Looper
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.media.MediaArrayList
import com.brivinor.media.MediaItem
import com.brivinor.media.MediaManager
import com.brivinor.media.MediaQuery
import com.brivinor.settings.model.Settings
import java.io.File

object AlbumThumbnailManager {
    /**
     * Outer key is the collection id; inner map goes from album id to a full path (collection -1)
     * or a bare file name.
     */
    private var collectionOfAlbumThumbnails: HashMap<Int, HashMap<Int, String>>? = null
    private var vaultThumbnails: MediaArrayList? = null
    var collectionId: Int = 0

    private val observer = object : DataSetObserver() {
        // When the vault thumbnail list reports a change, albums are reloaded so their thumbnails
        // get resolved again.
        override fun onChanged() {
            super.onChanged()
            MediaManager.reloadAlbums()
        }
    }

    /**
     * Settings is read only on the first call or after forceReload, but the vault list is queried
     * again on every call.
     */
    fun load(collectionId: Int) {
        if (collectionOfAlbumThumbnails == null) {
            collectionOfAlbumThumbnails = Settings.albumThumbnails
        }

        AlbumThumbnailManager.collectionId = collectionId
        loadVaultAlbumThumbnails(collectionId)
    }

    @JvmStatic
    fun forceReload() {
        collectionOfAlbumThumbnails = null
        load(collectionId)
    }

    private fun loadVaultAlbumThumbnails(collectionId: Int) {
        // Negative ids, including -1 whose entries are full paths, skip the vault query.
        if (collectionId > -1) {
            val map = collectionOfAlbumThumbnails!![collectionId]
            if (map != null) {
                val query = MediaQuery(collectionId)
                // A set collapses duplicate names when several albums share one thumbnail file.
                val names = HashSet<String>(map.size)
                for (n in map.values) {
                    names.add(n)
                }
                query.fileNames = names
                vaultThumbnails = MediaManager.getVaultList(query)
                vaultThumbnails!!.registerObserver(observer)
            }
        }
    }

    @JvmStatic
    fun setItem(collectionId: Int, albumId: Int, mediaItem: MediaItem) {
        if (collectionOfAlbumThumbnails != null) {
            var map = collectionOfAlbumThumbnails!![collectionId]
            // The inner map for a collection is created on first use.
            if (map == null) {
                map = HashMap()
                collectionOfAlbumThumbnails!![collectionId] = map
            }

            // Storing a path for -1 and a name otherwise matches how getThumbnail resolves each
            // case; mediaItem.file must be non-null or this throws.
            if (collectionId == -1) {
                map[albumId] = mediaItem.file!!.path
            } else {
                map[albumId] = mediaItem.file!!.name
            }

            loadVaultAlbumThumbnails(collectionId)
            MediaManager.reloadAlbums()
            // The updated map is persisted only after the in-memory change and the reloads.
            Settings.albumThumbnails = collectionOfAlbumThumbnails!!
        }
    }

    @JvmStatic
    fun removeItem(collectionId: Int, albumId: Int?) {
        if (collectionOfAlbumThumbnails != null) {
            val map = collectionOfAlbumThumbnails!![collectionId]
            // Work happens only if an entry was actually removed; a now-empty inner map is dropped
            // from the collection map.
            if (map != null && map.remove(albumId) != null) {
                if (map.size == 0) {
                    collectionOfAlbumThumbnails!!.remove(collectionId)
                }

                loadVaultAlbumThumbnails(collectionId)
                MediaManager.reloadAlbums()
                Settings.albumThumbnails = collectionOfAlbumThumbnails!!
            }
        }
    }

    /**
     * Retrieve an albums thumbnail if it is stored.
     *
     * @param collectionId
     * @param bucketId
     * @return File pointing to the designated thumbnail or null
     */
    @JvmStatic
    fun getThumbnail(collectionId: Int, bucketId: Int?): File? {
        var file: File? = null
        if (collectionOfAlbumThumbnails != null) {
            val map = collectionOfAlbumThumbnails!![collectionId]
            if (map != null) {
                val name = map[bucketId]
                if (name != null) {
                    if (collectionId == -1) {
                        file = File(name)
                        val f: File = file
                        // Existence is checked on a background task, and a missing file's entry is
                        // removed on the main looper. This call still returns the path.
                        BackgroundTasks.addHigherPriorityTask {
                            // DO VALIDATION STUFF
                            if (!f.exists()) {
                                Handler(Looper.getMainLooper()).post {
                                    removeItem(collectionId, bucketId)
                                }
                            }
                        }
                    } else {
                        // Once the vault list has loaded, the name is looked up among its items.
                        if (vaultThumbnails != null && vaultThumbnails!!.loaded) {
                            for (i in vaultThumbnails!!) {
                                if (i.file!!.name == name) {
                                    // A matching item now in a different bucket means the mapping
                                    // is stale, so it is removed and null is returned; a null
                                    // bucketId skips this check.
                                    if (bucketId != null && bucketId != i.bucketId) {
                                        removeItem(collectionId, bucketId)
                                        return file
                                    }
                                    return i.file
                                }
                            }
                            // The list has loaded but holds no item with that name, so the result
                            // is null.
                            return file
                        }
                        // Before the list loads, the file is assumed to sit in the vault data
                        // directory, without an existence check.
                        file = File(Settings.getVaultDataFile(App.context), name)
                    }
                }
            }
        }
        return file
    }

}
