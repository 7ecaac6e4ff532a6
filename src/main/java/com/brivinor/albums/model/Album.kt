/*
 * Models one media folder, or a special "all items" album, with its path, thumbnail item, item
 * count and bucket id. It notifies java.util.Observable observers when setSize changes the count.
 * Display strings are computed lazily on first read, so originalPath and allItems must already be
 * set by then. Equality combines a cached content hash with the thumbnail and the current count.
 */
package com.brivinor.albums.model

import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import com.android.Device
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.media.MediaItem
import com.brivinor.storage.Storage
import java.io.File
import java.io.IOException
import java.util.Observable
import java.util.concurrent.atomic.AtomicInteger

class Album : Observable {

    var originalPath: String = ""

    /**
     * The count starts at 1, so a new album reports one item until setSize or incrementSize runs.
     * AtomicInteger keeps concurrent increments from being lost.
     */
    private val sizeCounter = AtomicInteger(1)
    @JvmField
    val filesSynced = AtomicInteger(0)

    var thumbnailSource: MediaItem? = null
    internal var allItems = true
    /**
     * allItems stays true for the no-argument and (File, Int) constructors, so those albums show
     * the localized all-items label. Being lazy, the label never follows later changes to allItems
     * or originalPath.
     */
    val folderName: String by lazy {
        if (allItems)
            App.context.getString(R.string.special_album_all_items)
        else
            File(originalPath).name
    }

    val pathName: String by lazy{
        var name = ""
        val dir = filePath
        if (dir != null) {
            val path = dir.absolutePath
            if (Storage.isExternalReallyInternalStorage())
                // With external root R, a folder R/DCIM becomes "Internal/DCIM" when more than one
                // mount exists, or "/DCIM" when only one does.
                name = path.replace(Environment.getExternalStorageDirectory().absolutePath, if (Storage.getAllMountFiles().size > 1) "Internal" else "")
            else {
                // This is the fallback label when storage volumes are not used or no volume is
                // found for the directory.
                name = "sdcard"
                if (Device.USES_STORAGE_VOLUMES) {
                    val context = App.context
                    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                    val volume = storageManager.getStorageVolume(dir)
                    if (volume != null)
                        name = volume.getDescription(context)
                }
            }
        }
        // The name stays empty when originalPath has no parent directory, as with the dummy
        // album's empty path.
        name
    }

    /**
     * This applies the same root replacement as pathName, but to the album's own path rather than
     * its parent.
     */
    val pathForUI :String by lazy{
        var path = File(originalPath).absolutePath
        if (Storage.isExternalReallyInternalStorage())
            path = path.replace(Environment.getExternalStorageDirectory().absolutePath, if (Storage.getAllMountFiles().size > 1) "Internal" else "")
        path
    }

    /**
     * Zero means "not computed yet"; a real hash of zero is recomputed on every call.
     */
    private var hashCode: Int = 0

    val filePath: File?
        get() = File(originalPath).parentFile

    @JvmField
    val bucketId: Int

    val numberOfItems: String
        get() = "" + sizeCounter.get()

    //dummy album
    constructor() : super() {
        bucketId = 0
    }

    constructor(thumbnail: MediaItem?, folderPath: String, bucketId: Int) : super() {
        originalPath = folderPath
        thumbnailSource = thumbnail
        allItems = false
        this.bucketId = bucketId
    }

    constructor(thumbnail: File, size: Int) : super() {
        setThumbnail(thumbnail)
        sizeCounter.set(size)
        bucketId = 0
    }

    fun incrementSize() {
        sizeCounter.andIncrement
    }

    override fun hashCode(): Int {
        var h = hashCode
        if (h == 0) {
            // Sums the signed UTF-8 bytes as h = 31 * h + byte; for example "ab" gives 31 * 97 +
            // 98 = 3105. The result is cached, so later path changes leave it unchanged.
            val `val` = (folderName + originalPath).toByteArray(Charsets.UTF_8)
            val length = `val`.size

            for (i in 0 until length) {
                h = 31 * h + `val`[i]
            }
            hashCode = h
        }
        return h
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Album)
            return false
        // The count is mutable, so two albums can stop being equal after setSize or incrementSize
        // while their hashes stay the same.
        val hash = hashCode() == other.hashCode()
        val thumbnail = if (thumbnailSource == null)
            other.thumbnailSource == null
        else
            thumbnailSource == other.thumbnailSource
        val size = sizeCounter.get() == other.sizeCounter.get()
        return hash && thumbnail && size
    }

    /**
     * The file of the thumbnail; setting a file does what setThumbnail does, setting null keeps
     * the current one.
     */
    var thumbnail: File?
        @JvmName("getThumbnailFile")
        get() = thumbnailSource?.file
        @JvmName("setThumbnailFile")
        set(value) {
            if (value != null) {
                setThumbnail(value)
            }
        }

    fun setThumbnail(thumb: File) {
        try {
            // If MediaItem throws IOException, the previous thumbnailSource is kept.
            thumbnailSource = MediaItem(thumb)
        } catch (e: IOException) {
        }

    }

    fun getSize(): Int {
        return sizeCounter.get()
    }

    fun setSize(size: Int) {
        // Observers hear only real changes; incrementSize never notifies them.
        if (size != sizeCounter.get()) {
            sizeCounter.set(size)
            setChanged()
            notifyObservers()
        }
    }

}
