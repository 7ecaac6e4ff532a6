package imageloading

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import java.io.IOException

/**
 * Makes the still of a [PreviewImage]: the video's first frame, turned by the preview's rotation.
 */
class PreviewImageDecoder : Fetcher.Factory<PreviewImage> {

    override fun create(data: PreviewImage, options: Options, imageLoader: ImageLoader): Fetcher =
        Fetcher { fetch(data) }

    private fun fetch(preview: PreviewImage): FetchResult {
        val path = preview.uri.path ?: throw IOException("No file for ${preview.uri}")
        val retriever = MediaMetadataRetriever()
        val frame: Bitmap = try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        } ?: throw IOException("No frame in $path")
        val turned = if (preview.rotation % 360 != 0) {
            val matrix = Matrix()
            matrix.postRotate(preview.rotation.toFloat())
            Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
        } else {
            frame
        }
        return ImageFetchResult(turned.asImage(), false, DataSource.DISK)
    }
}
