package app.media3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import app.fileops.MediaFile
import com.brivinor.lightspeed.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * One thumbnail request: the item, the view it is for and the box it must fill. The steps run
 * through ThumbnailTask: the cache name (kind 0), the disk file (1), loading into the memory cache
 * (2), and the relayout after a new drawable (other kinds). Thumbnails are kept as JPEG files in
 * the cache directory, already scaled and rotated.
 */
class ThumbnailLoader(
    @JvmField val request: VaultMediaItem,
    view: ImageView?,
    @JvmField val targetWidth: Int,
    @JvmField val targetHeight: Int,
    @JvmField val scalingStyle: CropMode,
    @JvmField val orientation: Int,
    @JvmField val skipTransition: Boolean,
    @JvmField val callback: Runnable?,
) {
    private val viewRef: WeakReference<ImageView>? = if (view != null) WeakReference(view) else null

    /**
     * The tag the target view carries while it still shows this request's item.
     */
    @JvmField
    val viewTag: Any = request

    @Volatile
    private var placeholderShown = true

    private var cacheKey: String? = null

    fun getCacheKey(): String {
        val key = cacheKey ?: (ThumbnailTask(this, 0).invoke() as String)
        cacheKey = key
        return key
    }

    /**
     * The view, while it still belongs to this request; null once it is gone or rebound.
     */
    fun getTargetView(): ImageView? {
        val view = viewRef?.get() ?: return null
        return if (view.tag === viewTag) view else null
    }

    fun showPlaceholder(show: Boolean) {
        placeholderShown = show
    }

    /**
     * Runs the load on the calling thread (a background one).
     */
    fun run() {
        ThumbnailTask(this, 2).invoke()
    }

    /**
     * Shows the cached drawable on the UI thread (DrawableFadeTask), then tells the caller.
     */
    fun notifyCallback() {
        if (viewRef != null) {
            val fade = DrawableFadeTask(this, skipTransition || !placeholderShown, placeholder)
            App.runOnUIThread(Runnable { fade.invoke() })
        }
        callback?.run()
    }

    fun applyToView(view: ImageView, drawable: Drawable) {
        view.setImageDrawable(drawable)
        // The new drawable may change the view's measured height.
        ThumbnailTask(this, 4).invoke()
    }

    /**
     * The size of the source image, or null when it cannot be read.
     */
    fun decodeBoundsSafely(): BitmapFactory.Options? {
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            MediaFile.getInputStreamHolder(request).use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
            if (options.outWidth > 0) options else null
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * The thumbnail from its cache file, or made from the item and written there first.
     */
    fun loadDrawable(): Drawable? {
        val cacheFile = ThumbnailTask(this, 1).invoke() as File
        if (cacheFile.exists()) {
            val cached = BitmapFactory.decodeFile(cacheFile.path)
            if (cached != null) {
                return BitmapDrawable(appContext.resources, cached)
            }
            cacheFile.delete()
        }
        val bitmap = createThumbnail() ?: return null
        try {
            val parent = cacheFile.parentFile
            if (parent != null && (parent.isDirectory || parent.mkdirs())) {
                FileOutputStream(cacheFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
                }
            }
        } catch (e: IOException) {
            cacheFile.delete()
        }
        return BitmapDrawable(appContext.resources, bitmap)
    }

    private fun createThumbnail(): Bitmap? {
        val source = try {
            if (request.isVideo) decodeVideoFrame() else decodeImage()
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            null
        } catch (e: OutOfMemoryError) {
            null
        } ?: return null
        return scaleAndRotate(source)
    }

    private fun decodeImage(): Bitmap? {
        val bounds = decodeBoundsSafely() ?: return null
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight)
        return MediaFile.getInputStreamHolder(request).use { input ->
            BitmapFactory.decodeStream(input, null, options)
        }
    }

    private fun decodeVideoFrame(): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            val file = request.file
            if (file != null && file.exists()) {
                retriever.setDataSource(file.path)
            } else {
                retriever.setDataSource(appContext, request.fileUri)
            }
            return retriever.getFrameAtTime(-1)
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least as large as the target box
     * (turned by the orientation).
     */
    private fun sampleSize(width: Int, height: Int): Int {
        val turned = orientation % 180 != 0
        val wantWidth = if (turned) targetHeight else targetWidth
        val wantHeight = if (turned) targetWidth else targetHeight
        var sample = 1
        while (width / (sample * 2) >= wantWidth && height / (sample * 2) >= wantHeight) {
            sample *= 2
        }
        return sample
    }

    private fun scaleAndRotate(source: Bitmap): Bitmap {
        val turned = orientation % 180 != 0
        val width = if (turned) source.height else source.width
        val height = if (turned) source.width else source.height
        if (width <= 0 || height <= 0) {
            return source
        }
        val scaleX = targetWidth.toFloat() / width
        val scaleY = targetHeight.toFloat() / height
        val scale = when (scalingStyle) {
            CropMode.INSIDE_EDGE -> minOf(scaleX, scaleY)
            else -> maxOf(scaleX, scaleY)
        }.coerceAtMost(1f)
        val matrix = Matrix()
        matrix.postRotate(orientation.toFloat())
        matrix.postScale(scale, scale)
        var x = 0
        var y = 0
        var w = source.width
        var h = source.height
        if (scalingStyle == CropMode.CROP_SQUARE) {
            val side = minOf(w, h)
            x = (w - side) / 2
            y = (h - side) / 2
            w = side
            h = side
        }
        val result = Bitmap.createBitmap(source, x, y, w, h, matrix, true)
        if (result !== source) {
            source.recycle()
        }
        return result
    }

    companion object {
        @JvmStatic
        val appContext: Context
            get() = App.context

        /**
         * What a view fades from when it shows nothing yet.
         */
        @JvmStatic
        val placeholder: BitmapDrawable by lazy {
            BitmapDrawable(appContext.resources, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        }
    }
}
