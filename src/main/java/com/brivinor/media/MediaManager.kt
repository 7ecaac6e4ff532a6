/*
 * Keeps two in-memory media stores, one filled from the device's external image and video tables
 * and one from the app's own provider, and serves filtered lists and album groupings from them.
 * initialize starts three CursorLoaders whose completion listeners push each loaded cursor into
 * the matching store, then registers a content observer so any external media change re-runs the
 * image and video loaders. Background callers can block in waitForInitialization until the flag is
 * set. The comparators are shared sort orders that callers hand in through MediaQuery.
 */
package com.brivinor.media

import android.content.Context
import android.database.Cursor
import android.database.ContentObserver
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.brivinor.data.Provider
import com.brivinor.lightspeed.App
import java.io.File
import java.lang.ref.WeakReference
import java.util.Random
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object MediaManager {

    /**
     * Set only after all three loaders and the observer are registered, so once isInitialized is
     * true every loader field is non-null.
     */
    private val initialized = AtomicBoolean(false)

    private val galleryItems = MediaItemRAMDatabase()
    private val vaultItems = MediaItemRAMDatabase()

    private const val EXTERNAL_MEDIA = "external"

    private var vaultLoader: CursorLoader? = null
    private var imageLoader: CursorLoader? = null
    private var videoLoader: CursorLoader? = null

    @JvmStatic
    fun initialize(context: Context) {
        // Calls after a completed initialization return here, keeping the existing loaders and
        // observer.
        if (initialized.get()) {
            return
        }

        // Loaders and the observer get the application context rather than the context the caller
        // passed.
        val applicationContext = context.applicationContext
        initializeImageLoader(applicationContext)
        initializeVideoLoader(applicationContext)
        initializeVaultLoader(applicationContext)
        observeSystemFileProvider(applicationContext)
        initialized.set(true)
    }

    fun forceGalleryReload() {
        // The !! calls throw if this runs before initialize has created the loaders.
        App.runOnUIThread {
            videoLoader!!.forceLoad()
            imageLoader!!.forceLoad()
        }
    }

    private fun observeSystemFileProvider(context: Context) {
        // Reload the gallery whenever anything in the external media store changes
        context.contentResolver.registerContentObserver(
                MediaStore.Files.getContentUri(EXTERNAL_MEDIA),
                true,
                object : ContentObserver(null) {
                    override fun onChange(selfChange: Boolean) {
                        super.onChange(selfChange)
                        forceGalleryReload()
                    }
                })
    }

    @JvmStatic
    val isVaultLoading: Boolean
        get() {
            return vaultItems.isLoading
        }

    @JvmStatic
    val isGalleryLoading: Boolean
        get() {
            return galleryItems.isLoading
        }

    val isInitialized: Boolean
        get() {
            return initialized.get()
        }

    @JvmStatic
    fun waitForInitialization() {
        // An already initialized manager returns at once, even on the main thread.
        if (isInitialized) {
            return
        }

        // Polling here would block the main thread for up to five seconds, so the call is rejected
        // instead.
        if (App.isMainThread) {
            throw IllegalArgumentException("this should never be run on the main thread")
        }

        // Deadline is 5000 ms from now; with 50 ms sleeps that allows about 100 polls before the
        // TimeoutException.
        val goAfter = System.currentTimeMillis() + 5000
        do {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                // ignored, the deadline below still applies
            }

            // The deadline is checked before the loop condition, so a pass that ends after the
            // deadline throws even if initialization finished during that sleep.
            if (goAfter < System.currentTimeMillis()) {
                throw TimeoutException("Initialization took too long. Did we even start it?")
            }
        } while (!isInitialized)
    }

    private fun initializeVaultLoader(context: Context) {
        val uri = Provider.getContentUri(context)
        // The projection mixes provider-specific columns with MediaStore column names, and the
        // selection keeps only rows not flagged deleted or missing.
        val vaultLoader = CursorLoader(
                context, uri,
                arrayOf(
                        BaseColumns._ID,
                        "path",
                        "collection",
                        "version_id",
                        "is_SYNCED",

                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.MediaColumns.BUCKET_ID,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT
                ),
                "is_deleted = 0 AND is_missing = 0",
                null, null)
        // The local of the same name shadows the property, hence the explicit this.
        this.vaultLoader = vaultLoader
        // The number only tags this registration. A null cursor is ignored, so a failed load
        // leaves the store's previous data in place.
        vaultLoader.registerListener(654, Loader.OnLoadCompleteListener<Cursor> { _, cursor ->
            if (cursor != null) {
                vaultItems.loadDataFromCursor(cursor, uri)
            }
        })
        // The first query runs asynchronously, and its result arrives through the listener above.
        vaultLoader.startLoading()
    }

    private fun initializeVideoLoader(context: Context) {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val videoLoader = CursorLoader(
                context,
                uri,
                arrayOf(
                        BaseColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.BUCKET_ID,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT
                ),
                null,
                null,
                null
        )
        this.videoLoader = videoLoader
        // Video and image loaders both feed galleryItems, each passing its own URI along with the
        // cursor.
        videoLoader.registerListener(978, Loader.OnLoadCompleteListener<Cursor> { _, cursor ->
            if (cursor != null) {
                galleryItems.loadDataFromCursor(cursor, uri)
            }
        })
        videoLoader.startLoading()
    }

    private fun initializeImageLoader(context: Context) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val imageLoader = CursorLoader(context,
                uri,
                arrayOf(
                        BaseColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.MediaColumns.BUCKET_ID,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT
                ),
                null,
                null,
                null)
        this.imageLoader = imageLoader
        imageLoader.registerListener(123, Loader.OnLoadCompleteListener<Cursor> { _, cursor ->
            if (cursor != null) {
                galleryItems.loadDataFromCursor(cursor, uri)
            }
        })
        imageLoader.startLoading()
    }

    /**
     * Default order sorts by mime type and then by name, both case-insensitive, so "image/jpeg"
     * items precede "video/mp4" items whatever their names.
     */
    @JvmField
    var sortType: Comparator<MediaItem> = Comparator { lhs, rhs ->
        var comparison = lhs.mimeType.compareTo(rhs.mimeType, ignoreCase = true)
        if (comparison == 0) {
            comparison = lhs.name.compareTo(rhs.name, ignoreCase = true)
        }
        comparison
    }

    /**
     * Entries whose list has been garbage-collected stay here and yield null in reloadAlbums.
     */
    var albumArrays = ArrayList<WeakReference<AlbumArrayList>>()

    @JvmStatic
    fun getAlbumsList(collectionID: Int): AlbumArrayList {
        val query = MediaQuery(collectionID)
        val items: MediaArrayList
        // Any negative collection id selects the device gallery, and all other ids select the
        // vault.
        items = if (collectionID < 0) {
            galleryItems.getMediaItems(query)
        } else {
            vaultItems.getMediaItems(query)
        }
        val albums = AlbumArrayList(items)
        albumArrays.add(WeakReference(albums))
        return albums
    }

    @JvmStatic
    fun reloadAlbums() {
        // Cleared references give null and are skipped, and each live list rebuilds its albums.
        for (albumWeakReference in albumArrays) {
            val album = albumWeakReference.get()
            album?.loadAlbums()
        }
    }

    @JvmStatic
    fun getVaultList(mediaQuery: MediaQuery): MediaArrayList {
        return vaultItems.getMediaItems(mediaQuery)
    }

    @JvmStatic
    fun getGalleryList(mediaQuery: MediaQuery): MediaArrayList {
        return galleryItems.getMediaItems(mediaQuery)
    }

    @JvmStatic
    fun pauseUpdates() {
        vaultItems.pauseUpdates()
        galleryItems.pauseUpdates()
    }

    @JvmStatic
    fun resumeUpdates() {
        vaultItems.resumeUpdates()
        galleryItems.resumeUpdates()
    }

    fun findItemByFile(collectionId: Int, file: File): MediaItem? {
        // Only exactly -1 selects the gallery here, while getAlbumsList treats every negative id
        // as gallery.
        return if (collectionId == -1) {
            galleryItems.findItemByFile(collectionId, file)
        } else {
            vaultItems.findItemByFile(collectionId, file)
        }
    }

    @JvmField
    val sortSize = Comparator<MediaItem> { lhs, rhs -> java.lang.Long.signum(rhs.size - lhs.size) }
    @JvmField
    val sortDate = Comparator<MediaItem> { lhs, rhs ->
        java.lang.Long.signum(rhs.dateAdded - lhs.dateAdded)
    }
    @JvmField
    val sortName = Comparator<MediaItem> { lhs, rhs ->
        NaturalOrderComparator.compare(lhs.name, rhs.name)
    }
    @JvmField
    val sortRandom: Comparator<MediaItem> = object : Comparator<MediaItem> {
        // Seeded from nanoTime, so each process run produces a different shuffle.
        private val randomizer = Random(System.nanoTime())
        override fun compare(lhs: MediaItem, rhs: MediaItem): Int {
            // -1 marks an item with no key yet, and the key assigned here stays on the item, so
            // later comparisons of it stay consistent. nextInt(Int.MAX_VALUE) returns 0 to
            // MAX_VALUE - 1 and never -1, so each loop runs at most once.
            while (lhs.random == -1) {
                lhs.random = randomizer.nextInt(Int.MAX_VALUE)
            }
            while (rhs.random == -1) {
                rhs.random = randomizer.nextInt(Int.MAX_VALUE)
            }
            // Both keys lie in 0 to MAX_VALUE - 1, so their difference stays within Int range.
            return lhs.random - rhs.random
        }
    }
}
