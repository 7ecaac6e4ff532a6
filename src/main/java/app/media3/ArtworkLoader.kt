package app.media3

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import app.fileops.MediaFile
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import java.io.File
import java.io.IOException

/**
 * Loads the thumbnails of the album grid and the album tiles. Thumbnails live in a memory cache
 * of drawables and, scaled and rotated, as files under the cache directory (see ThumbnailTask).
 */
object ArtworkLoader {

    @JvmField
    val settingsLazy = lazy(LoaderFactory(0))

    @JvmField
    val cacheDirectoryLazy = lazy(LoaderFactory(1))

    /**
     * A fixed thumbnail edge in pixels, or -1 to size thumbnails by their view.
     */
    @JvmField
    @Volatile
    var thumbnailSize: Int = -1

    /**
     * An eighth of the heap, counted in bytes for bitmaps and GIFs.
     */
    @JvmField
    val drawableCache: DrawableCache = DrawableCache((Runtime.getRuntime().maxMemory() / 8).toInt())

    @JvmField
    val memoryCache: DrawableCache = drawableCache

    @JvmStatic
    fun getSettings(): AppSettings = settingsLazy.value as AppSettings

    /**
     * Loads item's thumbnail into imageView on the calling (background) thread. reload marks a
     * load for a view that changed size: the new thumbnail then replaces the old one without a
     * fade.
     */
    @JvmStatic
    fun loadImage(item: VaultMediaItem, imageView: ImageView, reload: Boolean, orientation: Int) {
        val size = if (thumbnailSize != -1) thumbnailSize else imageView.width
        if (size <= 0) {
            return
        }
        imageView.tag = item
        val style = if (imageView.scaleType == ImageView.ScaleType.CENTER_CROP) CropMode.OUTSIDE_EDGE else CropMode.INSIDE_EDGE
        ThumbnailLoader(item, imageView, size, size, style, orientation, reload, null).run()
    }

    /**
     * The same for a view that asks from the UI thread: the load is queued on the background
     * executor.
     */
    @JvmStatic
    fun load(item: VaultMediaItem, imageView: ImageView, reload: Boolean) {
        imageView.tag = item
        BackgroundTasks.addREALTIMEPriorityTask(imageView.hashCode().toString()) {
            if (imageView.tag === item) {
                loadImage(item, imageView, reload, item.orientation)
            }
        }
    }

    /**
     * Fills in the item's width and height from its image or video when they are not known yet,
     * then runs callback.
     */
    @JvmStatic
    fun loadMetadata(item: VaultMediaItem, callback: Runnable?) {
        try {
            if (item.isVideo) {
                val retriever = MediaMetadataRetriever()
                try {
                    val file: File? = item.file
                    if (file != null && file.exists()) {
                        retriever.setDataSource(file.path)
                    } else {
                        retriever.setDataSource(App.context, item.fileUri)
                    }
                    val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                    val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
                    if (width != null && height != null && width > 0) {
                        item.setWidth(width)
                        item.setHeight(height)
                    }
                } finally {
                    try {
                        retriever.release()
                    } catch (ignored: Exception) {
                    }
                }
            } else if (item.isImage) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                MediaFile.getInputStreamHolder(item).use { input ->
                    BitmapFactory.decodeStream(input, null, options)
                }
                if (options.outWidth > 0) {
                    item.setWidth(options.outWidth)
                    item.setHeight(options.outHeight)
                }
            }
        } catch (e: IOException) {
        } catch (e: RuntimeException) {
        }
        callback?.run()
    }
}
