/*
 * Loads images and videos into ImageViews at the size each view needs, and keeps the results in a
 * memory LruCache and a disk cache of JPEG thumbnails. The public entry points each build a Loader
 * with a target box, a scaling style and a priority, then call Loader.loadImage. A request first
 * checks the memory cache under a path-based key. On a miss it tries the disk thumbnail, then
 * decodes and scales the source and writes a new thumbnail, all in a BackgroundTasks job. The
 * result goes back to the view on the UI thread only if the view's tag still holds the same
 * MediaItem, so recycled views never show a stale image. Animated GIFs get a static frame first,
 * and then an animated drawable is loaded after it.
 */
package com.brivinor.media

import android.content.ContentValues
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.android.gallery3d.common.BitmapUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brivinor.album.MediaItemView
import com.brivinor.data.ContentManager
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.helpers.BufferManager
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions
import com.brivinor.lightspeed.R
import com.brivinor.log.DebugLog
import com.brivinor.settings.model.Settings
import com.brivinor.storage.FileHelper
import com.brivinor.zoom.ImageZoomView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicLong

import org.apache.commons.io.IOUtils

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifDrawableBuilder

/**
 * Process-wide singleton, so the cache, thumbSize and isNewItem are shared by every request.
 */
object ImageManager {
    /**
     * Colour used for loading placeholders, for the blank bitmap and for the fill of videos that
     * have no frame.
     */
    const val BACKGROUND_COLOR = -14540254
    private const val FADE_IN_TIME = 250
    /**
     * Overlay icon drawn on video thumbnails by Loader.addVideoIcon.
     */
    private val videoBitmap: Bitmap? = BitmapFactory.decodeResource(App.context.resources, R.drawable.video)
    /**
     * 1x1 bitmap returned when a source decode hits an IOException; saveThumbnail compares against
     * it so this placeholder is never written to disk.
     */
    private val bitmapBlank: Bitmap = Bitmap.createBitmap(intArrayOf(BACKGROUND_COLOR), 1, 1, Bitmap.Config.ARGB_8888)
    /**
     * Additive binds tighter than infix shr, so this shifts by 2 or 3: memoryClass 256 gives 256
     * MiB shr 2 = 64 MiB, and memoryClass 128 gives 128 MiB shr 3 = 16 MiB.
     */
    private val cacheSizeMax: Int = App.memoryClass * 1024 * 1024 shr (if (App.memoryClass > 128) 1 else 2) + 1
    @JvmField
    val cache: LruCache<String, Drawable> = object : LruCache<String, Drawable>(cacheSizeMax) {
        // Sizes are in bytes for bitmaps and GIFs, so the budget above is a byte count; any other
        // drawable counts as 1.
        override fun sizeOf(key: String, item: Drawable?): Int {
            return if (item is BitmapDrawable) item.bitmap.allocationByteCount
            else if (item is GifDrawable) item.allocationByteCount.toInt()
            else 1
        }
    }
    /**
     * Longest screen side in pixels, used as both bounds of a full-screen load so that either
     * orientation fits.
     */
    private val mScreenSize by lazy { Resources.getSystem().displayMetrics.widthPixels.coerceAtLeast(Resources.getSystem().displayMetrics.heightPixels) }
    val gifDrawableBuilder by lazy { GifDrawableBuilder().threadPoolSize(App.numCores) }
    /**
     * Shared default thumbnail width; getImageThumbnail overwrites it with the width of the last
     * measured view.
     */
    private var thumbSize = 100
    /**
     * Set by getImageThumbnail when the view's tag changes; Loader.loadImage reads it to avoid
     * restarting a GIF that is already showing in the same view.
     */
    private var isNewItem = true
    /**
     * Animated GIF loading; it tags the view so that a later rebind cancels this result.
     */
    private fun loadGIF(mediaItem: MediaItem, targetView: ImageView) {
        targetView.tag = mediaItem
        // Keyed by file path, so it is scheduled with a distinct key from the static-image task
        // for the same item.
        BackgroundTasks.addLowPriorityTask(mediaItem.file!!.absolutePath) {
            // The view may have been rebound while the task waited in the queue.
            if (mediaItem == targetView.tag && mediaItem.isAnimated) {
                var `is`: FileInputStream? = null
                try {
                    val drawable = if (mediaItem.isVaulted) {
                        // Vaulted files carry 8 leading bytes that are not part of the GIF, so
                        // they are skipped before decoding.
                        `is` = MarkableFileInputStream(mediaItem.file) as FileInputStream
                        `is`.skip(8)
                        gifDrawableBuilder.from(`is`).build()
                    }
                    else {
                        gifDrawableBuilder.from(App.context.contentResolver, mediaItem.uri).build()
                    }
                    // Views may only be touched on the UI thread; the tag is checked again because
                    // the view can be rebound during decoding.
                    App.runOnUIThread {
                        if (mediaItem == targetView.tag) {
                            targetView.setImageDrawable(drawable)
                            // Weak reference so that the listener does not keep a recycled view
                            // alive.
                            val weakview = WeakReference(targetView)
                            // Each animation event checks whether the view is gone or shows
                            // another drawable, and if so frees the GIF's native memory.
                            drawable.addAnimationListener { _ ->
                                val view = weakview.get()
                                if (view == null || view.drawable !== drawable)
                                    drawable.recycle()
                            }
                        }
                        else
                            drawable.recycle()
                    }
                }
                catch (e: java.lang.Exception) {
                    // Failures are recorded to Crashlytics, and the view keeps its static frame.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    try {
                        `is`?.close()
                    }
                    catch (ignored: IOException) {
                    }
                }
                catch (e: java.lang.Error) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    try {
                        `is`?.close()
                    }
                    catch (ignored: IOException) {
                    }
                }
            }
        }
    }

    /**
     * Loads a screen-sized image into the view, showing the cached thumbnail (or black) while it loads
     *
     * @param mid      The media item
     * @param v        The view to load into
     * @param runAfter Run once the image has been loaded
     */
    @JvmStatic
    fun getImageFull(mid: MediaItem, v: ImageView?, runAfter: Runnable?): Boolean {
        // The tag marks which item the view now belongs to; every later callback compares against
        // it.
        if (v != null) {
            v.tag = mid
        }
        // Placeholder lookup only, for unrotated items: it probes the memory cache under the key
        // of a thumbSize square, style-0 thumbnail.
        val loadSmaller = if (mid.orientation == 0) Loader(thumbSize, thumbSize, mid.orientation.toFloat(), mid, 0, Bitmap.Config.ARGB_8888, true, 4, null) else null
        // Style 3 fits the image inside a square of the longest screen side, at priority 5.
        val loadFull = Loader(mScreenSize, mScreenSize, 0f, mid, 3, Bitmap.Config.ARGB_8888, false, 5, runAfter)
        var smallerImage: Drawable? = null
        if (loadSmaller != null) smallerImage = loadSmaller.memCachedBitmap
        // With no cached thumbnail or no view it falls back to black; a null view makes loadImage
        // only warm the caches.
        return if (smallerImage != null && v != null) loadFull.loadImage(v, smallerImage, true) else loadFull.loadImage(v, ColorDrawable(Color.BLACK), true)
    }

    /**
     * Warms the memory and disk caches without a view, because a null view sends loadImage to
     * ensureCached.
     */
    fun getImageThumbnailPreload(item: MediaItem, width: Int) {
        val loader = Loader(width, thumbSize, 0f, item, 0, Bitmap.Config.ARGB_8888, true, 1, null)
        loader.setBitmapRotation(item.orientation.toFloat())
        loader.loadImage(null, null)
    }

    @JvmStatic
    fun getImagePixelForPixel(mid: MediaItem, v: ImageView) {
        getImagePixelForPixel(mid, v, false)
    }

    // Center-cropped to the view's size once the view has been measured
    @JvmStatic
    fun getImagePixelForPixel(mid: MediaItem, v: ImageView, resizing: Boolean) {
        // Until layout has run, width or height is 0, so it falls back to a thumbnail at priority
        // 4.
        if (v.width * v.height > 0) {
            v.tag = mid
            // Style 2 crops the centre to the view size; the background colour shows while the
            // image loads.
            val loader = Loader(v.width, v.height, 0f, mid, 2, Bitmap.Config.ARGB_8888, true, 4, null)
            loader.setBitmapRotation(mid.orientation.toFloat())
            loader.loadImage(v, ColorDrawable(BACKGROUND_COLOR), false, resizing)
        }
        else
            getImageThumbnail(mid, v, 4, resizing)
    }

    @JvmStatic
    fun getImageThumbnail(mi: MediaItem, v: ImageView?, priority: Int) {
        getImageThumbnail(mi, v, priority, false)
    }

    @JvmStatic
    fun getImageThumbnail(mi: MediaItem, v: ImageView?, priority: Int, resizing: Boolean) {
        getImageThumbnail(mi, v, priority, resizing, 0f)
    }

    @JvmStatic
    fun getRotatedImageThumbnail(mi: MediaItem, v: ImageView?, priority: Int, resizing: Boolean) {
        getImageThumbnail(mi, v, priority, resizing, mi.orientation.toFloat())
    }

    /**
     * Height defaults to 1, so with style 0 the width alone sets the scale, since the larger of
     * the two ratios wins.
     */
    fun getImageThumbnail(mi: MediaItem, v: ImageView?, priority: Int, resizing: Boolean, bitmapRotation: Float) {
        // Load and place in cache
        var height = 1
        var width = thumbSize
        if (v != null) {
            // Must be read before the tag is overwritten, because it records whether the view is
            // being rebound to a different item.
            isNewItem = mi != v.tag
            v.tag = mi
            // Measured views set the exact size, and the width also becomes the shared default for
            // later unmeasured requests.
            if (v.width > 0) {
                width = v.width
                thumbSize = width
                height = v.height
            }
        }
        // viewRotation is the item's orientation, applied to RotatableImageView targets;
        // bitmapRotation instead rotates the pixels.
        val loader = Loader(width, height, mi.orientation.toFloat(), mi, 0, Bitmap.Config.ARGB_8888, true, priority, null)
        loader.setBitmapRotation(bitmapRotation)
        loader.loadImage(v, null, false, resizing)
    }

    /**
     * Fallback decode options for a disk thumbnail whose bounds could not be read: no subsampling,
     * and mutable so a video icon can be drawn on it.
     */
    private fun createLoadingCacheOptions(): BitmapFactory.Options {
        val optBitmap = BitmapFactory.Options()
        optBitmap.inSampleSize = 1
        optBitmap.inMutable = true
        return optBitmap
    }

    private fun saveThumbnail(thumbnail: Bitmap, saveTo: File): Boolean {
        // Never persists the blank IOException placeholder.
        if (bitmapBlank != thumbnail) {
            saveTo.parentFile.mkdirs()
            var outputStream: FileHelper.OutputStreamHolder? = null
            try {
                // The old file is deleted first, so a failed write leaves no file rather than a
                // mix of old and new bytes.
                saveTo.delete()
                outputStream = FileHelper.OutputStreamHolder(File(saveTo.path), true)
                // Returns the compress result; any exception is logged and ends as false.
                return thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, outputStream.outputStream)
            }
            catch (e: Exception) {
                Log.e("img", "saveThumbnail error", e)
            }
            finally {
                IOUtils.closeQuietly(outputStream)
            }
        }
        return false
    }

    @JvmStatic
    fun loadResolutionData(mediaItem: MediaItem, updater: ContentManager.AsyncUpdater) {
        // Videos have no header to read, so a frame is decoded and its size is used.
        if (mediaItem.isVideo) {
            val bitmap = BitmapUtils.createVideoThumbnail(mediaItem.file!!.absolutePath)
            if (bitmap != null) {
                val values = ContentValues()
                values.put("width", bitmap.width)
                values.put("height", bitmap.height)
                updater.updateStatus(mediaItem.id, values)
            }
        }
        else {
            // The 2x2 bounds only matter for scaling; the bounds-only decode reads the real size
            // into outWidth and outHeight.
            val opts = Loader(2, 2, 0f, mediaItem, 0).optionsFromFile
            if (opts != null) {
                val values = ContentValues()
                values.put("width", opts.outWidth)
                values.put("height", opts.outHeight)
                updater.updateStatus(mediaItem.id, values)
                // optionsFromFile leaves its pooled buffer attached on success, so the caller must
                // hand it back.
                BufferManager.recycleBuffer(opts.inTempStorage)
            }
        }
    }

    /**
     * One request for one item at one target size. The target size, scaling style and orientation
     * form both the disk path and the memory cache key, so each size has its own entry.
     */
    class Loader(val maxWidth: Int, val maxHeight: Int, val viewRotation: Float, val makeFrom: MediaItem, val scalingStyle: Int, var config: Bitmap.Config = Bitmap.Config.ARGB_8888, private var addOverlays: Boolean = false,
                 var priority: Int = 0, var runAfter: Runnable? = null) {
        /**
         * Weak, so a queued task does not keep a destroyed view in memory.
         */
        var view: WeakReference<ImageView>? = null
        private var bitmapRotation = 0f

        fun setBitmapRotation(rotation: Float) {
            bitmapRotation = rotation
        }

        /**
         * Path is cacheDir/xx/name. xx is the last two base-36 digits of dateModified; the name is
         * the base-36 hash, dateModified, width, height, style and any orientation. Example:
         * dateModified 1000 is "rs" and width 300 is "8c", so the folder is rs and the name
         * contains "rs8c1" for height 1.
         */
        private val cachedFilePath: String by lazy {
            val path = StringBuilder(32)
            path.append(cacheDir.path)
            path.append(File.separatorChar)
            val scratch = java.lang.Long.toString(makeFrom.dateModified, 36).toCharArray()
            // One-digit values are padded with "0", so the folder name always has two characters.
            if (scratch.size >= 2)
                path.append(scratch, scratch.size - 2, 2)
            else {
                path.append("0")
                path.append(scratch)
            }
            path.append(File.separatorChar)
            path.append(Integer.toString(makeFrom.hashCode(), 36).toCharArray())
            // Mirrors the folder padding for single-digit base-36 dates.
            if (makeFrom.dateModified < 10)
                path.append("0")
            path.append(scratch)
            path.append(Integer.toString(maxWidth, 36).toCharArray())
            path.append(Integer.toString(maxHeight, 36).toCharArray())
            path.append(scalingStyle)
            if (makeFrom.orientation != 0)
                path.append(makeFrom.orientation)
            path.toString()
        }

        private val cachedFile: File by lazy {
            File(cachedFilePath)
        }

        private fun setProgressBar(imageView: ImageView) {
            // Only a RelativeLayout parent can take the overlay; GIFs skip it.
            if (imageView.parent is RelativeLayout && !makeFrom.isGif) {
                val parent = imageView.parent as RelativeLayout
                View.inflate(imageView.context, R.layout.loading, parent)
            }
        }

        fun loadImage(imageView: ImageView?, loadingDrawable: Drawable?, showIndeterminate: Boolean = false): Boolean {
            return loadImage(imageView, loadingDrawable, showIndeterminate, false)
        }

        fun loadImage(imageView: ImageView?, backgroundDrawable: Drawable?, showIndeterminate: Boolean, resized: Boolean): Boolean {
            view = WeakReference(imageView)
            var completed = true
            // It returns true without doing anything when the same view already shows a
            // GifDrawable for a GIF item that has not changed, so the animation is not reset.
            if (isNewItem || !makeFrom.isGif || (imageView == null || imageView.drawable !is GifDrawable)) {
                // A memory hit is shown at once and runAfter runs on the calling thread.
                completed = if (cache[cachedFilePath] != null) {
                    if (imageView != null) {
                        removeProgressBar(imageView)
                        setImageBitmap()
                    }
                    onLoaded()
                    true
                } else {
                    if (imageView != null) {
                        // A resize keeps the current image instead of flashing the placeholder.
                        if (!resized) {
                            if (showIndeterminate)
                                setProgressBar(imageView)
                            // Posted, because loadImage may be called off the UI thread.
                            App.runOnUIThread { imageView.setImageDrawable(backgroundDrawable) }
                        }
                        loadInBackground()
                    } else
                        ensureCached()
                    // False means the image arrives later and runAfter runs then.
                    false
                }
            }
            return completed
        }

        internal val memCachedBitmap: Drawable?
            get() = cache[cachedFilePath]

        private fun ensureCached() {
            // Keyed by the cache path, with no view involved; runAfter runs even when nothing
            // could be loaded.
            BackgroundTasks.addLowerPriorityTask(cachedFilePath) {
                if (cache[cachedFilePath] == null) {
                    // Fills the memory cache from disk or from a fresh decode, and a fresh decode
                    // also writes the disk thumbnail.
                    val bDrawable = bitmapDrawable
                    if (bDrawable != null)
                        cache.put(cachedFilePath, bDrawable)
                }
                onLoaded()
            }
        }

        private fun getImageBitmap(): Bitmap? {
            var bitmap: Bitmap? = null
            val opts = optionsFromFile
            if (opts != null) {
                setScalingOptions(opts)
                // The bounds set by setScalingOptions drive inSampleSize for this full decode.
                bitmap = loadImage(opts)
            }
            // Safe to call again after loadImage has released the buffer, because the first
            // release sets the field to null.
            releaseDecodingBuffer(opts)
            return bitmap
        }

        fun releaseDecodingBuffer(options: BitmapFactory.Options?) {
            // Clearing the field makes a second release a no-op, so a buffer is never handed back
            // twice.
            if (options?.inTempStorage != null) {
                BufferManager.recycleBuffer(options.inTempStorage)
                options.inTempStorage = null
            }
        }

        private fun getImageView(): ImageView? {
            val imageView = view!!.get()
            // Null when the view is gone or now belongs to another item, which stops late results
            // from landing in a recycled view.
            return if (imageView != null && makeFrom == imageView.tag) imageView else null
        }

        val optionsFromFile: BitmapFactory.Options?
            get() {
                // Reads only the header, and on success keeps the buffer in inTempStorage and
                // leaves inJustDecodeBounds set, both for the caller to handle.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                val thread = Thread.currentThread()
                val id = thread.id
                opts.inTempStorage = BufferManager.getBuffer()
                var `is`: FileHelper.InputStreamHolder? = null

                try {
                    `is` = FileHelper.InputStreamHolder.getInputStreamHolder(makeFrom)
                    BitmapFactory.decodeStream(`is`, null, opts)
                    opts.inPreferredConfig = config
                    // Side effect: records the source's real size for ImageZoomView.
                    fullHeight = opts.outHeight
                    fullWidth = opts.outWidth
                }
                catch (e: OutOfMemoryError) {
                    // Out of memory frees thumbnail memory, and null then tells callers the bounds
                    // are unknown.
                    Exceptions.clearThumbnails()
                    releaseDecodingBuffer(opts)
                    return null
                }
                catch (e: IOException) {
                    releaseDecodingBuffer(opts)
                    return null
                }
                catch (e: SecurityException) {
                    releaseDecodingBuffer(opts)
                    return null
                }
                finally {
                    IOUtils.closeQuietly(`is`)
                }
                return opts
            }

        internal var fullHeight = 0
        internal var fullWidth = 0
        /**
         * Same header read for the disk thumbnail, but left ready for a real decode.
         */
        private val optionsFromCache: BitmapFactory.Options?
            get() {
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                opts.inTempStorage = BufferManager.getBuffer()
                var `is`: FileHelper.InputStreamHolder? = null
                try {
                    `is` = FileHelper.InputStreamHolder.getInputStreamHolder(cachedFile)
                    BitmapFactory.decodeStream(`is`, null, opts)
                    opts.inPreferredConfig = config
                }
                catch (e: OutOfMemoryError) {
                    Exceptions.clearThumbnails()
                    releaseDecodingBuffer(opts)
                    return null
                }
                catch (e: IOException) {
                    releaseDecodingBuffer(opts)
                    return null
                }
                finally {
                    IOUtils.closeQuietly(`is`)
                }
                opts.inJustDecodeBounds = false
                return opts
            }

        /**
         * Source pipeline: video frame or subsampled decode, then pixel rotation, then the final
         * scale.
         */
        private fun getScaledImage(retry: Boolean): Bitmap? {
            var bitmap = if (makeFrom.isVideo)
                // This is Loader's own videoBitmap property, which gives a frame of the video and
                // not the overlay icon.
                videoBitmap
            else
                getImageBitmap()
            if (bitmap != null) {
                bitmap = rotateImage(bitmap, bitmapRotation)
                bitmap = scaleImage(bitmap)
            }
            // A single retry, with the config forced back to ARGB_8888.
            if (bitmap == null && retry) {
                config = Bitmap.Config.ARGB_8888
                return getScaledImage(false)
            }
            // The icon is drawn into the scaled bitmap in place.
            return if (makeFrom.isVideo && addOverlays) addVideoIcon(bitmap) else bitmap
        }

        private val videoBitmap: Bitmap?
            get() = getVideoBitmap(true)

        private fun getVideoBitmap(retry: Boolean): Bitmap? {
            return try {
                val videoThumbnail = BitmapUtils.createVideoThumbnail(makeFrom.file!!.absolutePath)
                if (videoThumbnail == null) {
                    // Videos with no readable frame get a square of maxWidth filled with the
                    // background colour.
                    Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.ARGB_8888).also { it.eraseColor(BACKGROUND_COLOR) }
                }
                else {
                    // Stores the frame size as the video's resolution when none is known yet.
                    if (makeFrom.getWidth() <= 0)
                        ContentManager.saveResolutionData(makeFrom, videoThumbnail.width, videoThumbnail.height)
                    // Shrinks the longest side to the larger target bound.
                    BitmapUtils.resizeDownBySideLength(videoThumbnail, maxWidth.coerceAtLeast(maxHeight), false)
                }
            }
            catch (e: OutOfMemoryError) {
                if (retry) {
                    Exceptions.clearThumbnails()
                    return getVideoBitmap(false)
                } else
                    null
            }
        }

        /**
         * Disk thumbnail for this request, with one retry after an out-of-memory error.
         */
        private fun loadCached(): Bitmap? {
            return loadCached(cachedFile, true)
        }

        private fun loadCached(cacheFile: File, retry: Boolean): Bitmap? {
            var bitmap: Bitmap? = null
            var `is`: FileHelper.InputStreamHolder? = null
            var options: BitmapFactory.Options? = null
            try {
                // A missing file throws here; the exception is caught and null means a disk miss.
                `is` = FileHelper.InputStreamHolder.getInputStreamHolder(cacheFile)
                options = optionsFromCache
                if (options == null) {
                    options = createLoadingCacheOptions()
                }
                else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    options.inSampleSize = 1
                    options.inMutable = true
                }
                options?.inPreferredConfig = config
                bitmap = BitmapFactory.decodeStream(`is`, null, options)
                // Touching the file on each read updates its modification time to the time of use.
                cacheFile.setLastModified(System.currentTimeMillis())
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            catch (e: OutOfMemoryError) {
                // Thumbnail memory is cleared before the single retry, which gives it a chance of
                // succeeding.
                Exceptions.clearThumbnails()
                if (retry) {
                    bitmap = loadCached(cacheFile, false)
                }
            }
            finally {
                IOUtils.closeQuietly(`is`)
            }
            releaseDecodingBuffer(options)
            return bitmap
        }

        /**
         * Full decode of the source, with only one thread at a time allowed to decode very large
         * images.
         */
        private fun loadImage(options: BitmapFactory.Options): Bitmap? {
            var bitmap: Bitmap? = null
            // The source's full pixel count, taken from the bounds and not from the subsampled
            // size.
            val numPixels = options.outHeight * options.outWidth
            options.inJustDecodeBounds = false
            options.inMutable = true
            val thread = Thread.currentThread()
            val id = thread.id
            var `is`: FileHelper.InputStreamHolder? = null
            var output: FileOutputStream? = null
            var channel: FileChannel? = null

            try {
                if (makeFrom.file != null) {
                    if (options.inTempStorage == null)
                        options.inTempStorage = BufferManager.getBuffer()
                    `is` = FileHelper.InputStreamHolder.getInputStreamHolder(makeFrom)
                    cachedFile.parentFile.mkdirs()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888

                    // Very large images are decoded one at a time
                    if (numPixels > App.memoryClass / 4 * 1000 * 1000) {
                        // -1 means the slot is free; a thread claims it with its id and polls
                        // every 100 ms while another decode holds it.
                        while (!singleThreadedLoadingThreadId.compareAndSet(-1L, id)) {
                            Thread.sleep(100)
                        }
                    }
                    bitmap = BitmapFactory.decodeStream(`is`, null, options)
                    if (bitmap == null) {
                        // Gives up the slot only if this thread holds it, so a failed decode does
                        // not block the others.
                        singleThreadedLoadingThreadId.compareAndSet(id, -1)
                        releaseDecodingBuffer(options)
                        return null
                    }
                    // Density 0 stops later drawing from rescaling by screen density.
                    bitmap.density = 0
                }
            }
            catch (e: OutOfMemoryError) {
                // Out of memory yields null after thumbnail memory is cleared.
                bitmap = null
                Exceptions.clearThumbnails()
                val cacheFileLengthDesired = cachedFile.length()
                if (cacheFileLengthDesired == 0L) {
                    cachedFile.delete()
                } else {
                    try {
                        val oldSize = cachedFile.length()
                        output = FileOutputStream(cachedFile, true)
                        channel = output.channel
                        channel.truncate(cacheFileLengthDesired - 1)
                        DebugLog.log(DebugLog.Tag.ZOOM, "file grew ${cachedFile.length() - oldSize} bytes")
                    }
                    catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            catch (e: IOException) {
                // IOException returns the shared blank bitmap, so the view gets a placeholder that
                // saveThumbnail will not save.
                bitmap = bitmapBlank
            }
            catch (e: InterruptedException) {
                e.printStackTrace()
            }
            finally {
                IOUtils.closeQuietly(`is`)
                IOUtils.closeQuietly(output)
                IOUtils.closeQuietly(channel)
            }
            releaseDecodingBuffer(options)
            // Frees the slot on every path that gets here; it has no effect if this thread never
            // took it.
            singleThreadedLoadingThreadId.compareAndSet(id, -1)
            return bitmap
        }

        private fun loadInBackground() {
            // Keyed by the item's URI and not by the cache path, so any newer request for the same
            // item, at any size, replaces a queued one.
            val key = makeFrom.uri.toString()
            BackgroundTasks.removeTasksByKey(key)
            BackgroundTasks.addTask(priority, key) {
                // Records the size of a vaulted image while the file is being read anyway, if the
                // item has a real id and no width yet.
                if (makeFrom.id != -1 && makeFrom.isVaulted && makeFrom.getWidth() <= 0 && makeFrom.isImage) {
                    val opts = optionsFromFile
                    if (opts != null && opts.outWidth > 0)
                        ContentManager.saveResolutionData(makeFrom, opts.outWidth, opts.outHeight)
                    releaseDecodingBuffer(opts)
                }
                // Skips all the decoding if the view has moved on to another item before the task
                // runs.
                if (getImageView() != null) {
                    val bitmap = memCachedBitmap ?: bitmapDrawable
                    setImageInView(bitmap)
                    onLoaded()
                }
            }
        }

        private fun setImageInView(bitmap: Drawable?) {
            val imageView = getImageView()
            if (bitmap != null && imageView != null) {
                // The memory cache is filled before setImageBitmap, which reads the drawable back
                // from the cache.
                cache.put(cachedFilePath, bitmap)
                setImageBitmap()
            }
            else if (imageView == null || imageView.handler == null) {
                // put the bitmap in the cache even though the image wasn't set
                if (bitmap != null) cache.put(cachedFilePath, bitmap)
            }
        }

        private fun makeCached(bImage: Bitmap) {
            saveThumbnail(bImage, cachedFile)
        }

        // Scaling styles: 0 fills the bounds (capped by the texture size limit), 2 crops the center, 3 fits inside
        private fun scaleImage(bImage: Bitmap?, firstTry: Boolean = true): Bitmap? {
            // Returns the input unchanged for unknown styles or null input.
            var scaled = bImage
            try {
                if (bImage != null) {
                    val oldHeight = bImage.height
                    val oldWidth = bImage.width
                    val newHeight = maxHeight
                    val newWidth = maxWidth
                    val maxTextureSize = Settings.textureSizeLimit
                    val scaleWidth = newWidth.toFloat() / oldWidth.toFloat()
                    val scaleHeight = newHeight.toFloat() / oldHeight.toFloat()

                    when (scalingStyle) {
                        0 -> {
                            // Caps the scale so the longest side stays within the texture size
                            // limit.
                            val maxScaleFactorTotal = maxTextureSize / maxOf(oldHeight, oldWidth)
                            scaled = scaleImage(bImage, minOf(maxOf(scaleWidth, scaleHeight), maxScaleFactorTotal).toDouble())
                        }
                        // Style 2 uses maxWidth alone and produces a centre-cropped square.
                        2 -> scaled = BitmapUtils.resizeDownAndCropCenter(bImage, maxWidth, true)
                        3 -> scaled = scaleImage(bImage, minOf(scaleWidth, scaleHeight).toDouble())
                    }
                }
            }
            catch (e: OutOfMemoryError) {
                // Out of memory or a runtime error gets one retry and then null.
                Exceptions.clearThumbnails()
                return if (firstTry)
                    scaleImage(bImage, false)
                else
                    null
            }
            catch (e: RuntimeException) {
                e.printStackTrace()
                return if (firstTry) scaleImage(bImage, false) else null
            }
            return scaled
        }

        private fun scaleImage(bImage: Bitmap, scale: Double): Bitmap {
            var scaled: Bitmap = bImage
            // Only shrinks: a scale of 1 or more returns the same bitmap instance.
            if (scale < 1) {
                val matrix = Matrix()
                matrix.setScale(scale.toFloat(), scale.toFloat())
                scaled = Bitmap.createBitmap(bImage, 0, 0, bImage.width, bImage.height, matrix, true)
            }
            return scaled
        }

        private fun rotateImage(b: Bitmap, rotation: Float): Bitmap {
            var ret = b
            // Zero rotation returns the same bitmap without copying it.
            if (rotation != 0f) {
                val mat = Matrix()
                mat.postRotate(rotation)
                ret = Bitmap.createBitmap(b, 0, 0, b.width, b.height, mat, true)
            }
            return ret
        }

        private fun setImageBitmap() {
            // Re-reads the cache on the UI thread; if the entry has been evicted since, nothing is
            // shown.
            App.runOnUIThread {
                val bitmap = cache[cachedFilePath]
                if (bitmap != null) {
                    val imageView = getImageView()
                    if (imageView != null) {
                        removeProgressBar(imageView)
                        if (bitmap is BitmapDrawable) {
                            val target = bitmap.bitmap
                            // Density 0 stops the drawable from scaling the bitmap by screen
                            // density.
                            target.density = 0
                        }
                        if (imageView !is ImageZoomView) {
                            setImageDrawable(imageView, bitmap)
                        }
                        else
                            setImageDrawable(imageView, bitmap)
                    }
                }
            }
        }

        private fun setImageDrawable(imageView: ImageView?, bDrawable: Drawable?) {
            if (imageView != null) {
                val tag = imageView.tag
                // Last tag check before drawing, to avoid writing into a rebound view.
                if (bDrawable != null && makeFrom == tag) {
                    if (imageView is ImageZoomView) {
                        // Keeps a GIF that is already animating in the zoom view.
                        if (imageView.mediaItem?.isGif != true || imageView.drawable !is GifDrawable) {
                            imageView.setImageDrawable(bDrawable, makeFrom.orientation)
                            imageView.mediaItem = makeFrom

                            // The zoom view needs the source's real size. When this Loader has not
                            // read it yet, a high-priority task reads the header and posts the
                            // result back to the UI thread.
                            if (fullHeight * fullWidth == 0) {
                                BackgroundTasks.addHighPriorityTask(cachedFilePath) {
                                    val options = optionsFromFile
                                    releaseDecodingBuffer(options)
                                    imageView.post { imageView.setImageSize(fullWidth, fullHeight) }
                                }
                            }
                            else
                                imageView.setImageSize(fullWidth, fullHeight)
                        }
                    }
                    else if (imageView is RotatableImageView) {

                        // prevent being set on a view that has been re-used
                        val parent = imageView.getParent()
                        if (parent != null) {
                            val grandParent = parent.parent
                            // A list cell whose MediaItemView now holds another item is skipped.
                            if (grandParent is MediaItemView && grandParent.item != makeFrom)
                                return
                        }
                        imageView.setImageDrawable(bDrawable)
                        // The view itself is rotated rather than the pixels.
                        imageView.rotation = viewRotation
                    }
                    else {
                        imageView.setImageDrawable(bDrawable)
                    }
                    // The static frame shows first while the animated drawable loads.
                    if (makeFrom.isGif) {
                        loadGIF(makeFrom, imageView)
                    }
                }
            }
        }

        /**
         * inSampleSize makes the decoder skip pixels so that the later exact scale works on less
         * data.
         */
        private fun setScalingOptions(options: BitmapFactory.Options) {
            val newHeight = maxHeight
            val newWidth = maxWidth
            val scaleWidth = newWidth.toFloat() / options.outWidth
            val scaleHeight = newHeight.toFloat() / options.outHeight
            var scaleFactor: Float

            when (scalingStyle) {
                0,
                2 -> scaleFactor = maxOf(scaleWidth, scaleHeight)
                3 -> scaleFactor = minOf(scaleWidth, scaleHeight)
                else -> scaleFactor = 1f
            }

            val maxSide = maxOf(options.outWidth, options.outHeight)

            scaleFactor = if (scalingStyle == 2)
                // Style 2 caps by the shorter side, because cropping keeps it.
                minOf(scaleFactor, Settings.textureSizeLimit / minOf(options.outWidth, options.outHeight))
            else
                minOf(scaleFactor, Settings.textureSizeLimit / maxSide)

            // Rounds down to a power of two, so the decoded image stays near or above the target.
            // Example: scale 0.1 gives 0.9/0.1 = 9 and a sample size of 8. A scale above 0.9 gives
            // 0, which the decoder treats as 1.
            options.inSampleSize = Integer.highestOneBit((0.9f / scaleFactor).toInt())
        }

        /**
         * A bitmap is loaded from, in order, the in memory cache, disk cache, and
         * finally by scaling down the original image
         *
         * @return The fastest retrieved bitmap
         */
        val bitmapDrawable: Drawable?
            get() {
                // This only reads the memory cache; callers put the result into it.
                var ret = this.memCachedBitmap
                if (ret == null) {
                    val cached = loadCached()
                    // Writes a new disk thumbnail only when no disk copy exists.
                    val bitmap = cached ?: makeCachedImage()
                    if (bitmap != null) {
                        bitmap.density = 0
                        ret = BitmapDrawable(App.context.resources, bitmap)
                    }
                }
                return ret
            }

        private fun onLoaded() {
            // Runs on whatever thread finished the load.
            runAfter?.run()
        }

        private fun makeCachedImage(): Bitmap? {
            val bitmap = getScaledImage(true)
            if (bitmap != null)
                makeCached(bitmap)
            return bitmap
        }

        /**
         * State shared by every Loader.
         */
        companion object {
            private const val VIDEO_THUMBNAIL_VERSION_TAG = "v1"
            /**
             * Id of the thread holding the large-decode slot, or -1 when the slot is free.
             */
            private val singleThreadedLoadingThreadId = AtomicLong(-1)
            /**
             * Read once and reused for every path.
             */
            private val cacheDir: File by lazy { Settings.cacheLocation }

            private fun addVideoIcon(bImage: Bitmap?): Bitmap? {
                var scaled: Bitmap? = bImage
                // Here videoBitmap is ImageManager's overlay icon, because a companion object
                // cannot see Loader's frame property.
                if (bImage == null || videoBitmap == null)
                    return null
                val canvas: Canvas? = try {
                    // Canvas throws on an immutable bitmap, and that case returns null.
                    Canvas(bImage)
                }
                catch (e: Exception) {
                    null
                }

                if (canvas != null) {
                    val scaleX = canvas.width / videoBitmap.width.toFloat()
                    val scaleY = canvas.height / videoBitmap.height.toFloat()
                    // Fits the icon inside the image. Example: a 300x200 image and a 100x100 icon
                    // give scales 3 and 2; 2 wins, so the icon is 200x200.
                    val scaleFactor = if (scaleY > scaleX) scaleX else scaleY
                    val scaledWidth = (videoBitmap.width * scaleFactor).toInt()
                    val scaledHeight = (videoBitmap.height * scaleFactor).toInt()
                    // Subtraction binds before shr, so the example gives (300-200)/2 = 50 and
                    // (200-200)/2 = 0, which centres the icon.
                    val xOffset = canvas.width - scaledWidth shr 1
                    val yOffset = canvas.height - scaledHeight shr 1
                    val dst = Rect(xOffset, yOffset, xOffset + scaledWidth, yOffset + scaledHeight)
                    val src = Rect(0, 0, videoBitmap.width, videoBitmap.height)
                    canvas.drawBitmap(videoBitmap, src, dst, null)
                }
                else
                    scaled = null
                return scaled
            }

            private fun removeProgressBar(imageView: ImageView) {
                if (imageView.parent is ViewGroup) {
                    val parent = imageView.parent as ViewGroup
                    // Removes the overlay that setProgressBar inflated, matched by
                    // R.id.imageLoadingView.
                    val removeMe = parent.findViewById<View>(R.id.imageLoadingView)
                    if (removeMe != null)
                        parent.removeView(removeMe)
                }
            }
        }
    }
}
