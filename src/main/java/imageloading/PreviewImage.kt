package imageloading

import android.media.MediaMetadataRetriever
import android.net.Uri
import okio.Path

/**
 * The still shown for a video before it plays: a frame of the video at [uri], turned by
 * [rotation] degrees. [cacheKey] names this frame in the image loader's memory cache; [width] and
 * [height] are the video's size, or -1 when unknown.
 */
data class PreviewImage(
    val uri: Uri,
    val rotation: Int,
    val cacheKey: String,
    val width: Int,
    val height: Int,
) {
    companion object {
        /**
         * The video's width and height (already turned by its rotation tag), or null when the
         * file holds no readable video track.
         */
        fun loadImageDimensions(path: Path): Pair<Int, Int>? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path.toFile().absolutePath)
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
                val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0
                if (width == null || height == null || width <= 0 || height <= 0) {
                    null
                } else if (rotation % 180 != 0) {
                    height to width
                } else {
                    width to height
                }
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }
    }
}
