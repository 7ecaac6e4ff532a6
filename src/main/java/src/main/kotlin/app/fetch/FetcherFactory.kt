/*
 * Picks one fetcher per instance from the fixed type number, so several factories of this class
 * can each handle one data kind. Plain values are cast and passed to ValueFetcher with a kind tag.
 * Uri kinds check the scheme first and return null on a mismatch, which lets the image loader try
 * its other factories.
 */
package app.fetch

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaDataSource
import coil3.ImageLoader
import coil3.Uri
import coil3.fetch.DataUriFetcher
import coil3.fetch.Fetcher
import coil3.pathSegments
import coil3.request.Options
import java.nio.ByteBuffer

class FetcherFactory(private val type: Int) : Fetcher.Factory<Any> {
    override fun create(
        data: Any,
        options: Options,
        imageLoader: ImageLoader
    ): Fetcher? {
        return when (type) {
            // Each cast is unchecked against the type number, so data of another class throws
            // ClassCastException instead of returning null.
            0 -> ValueFetcher(data as MediaDataSource, options, 0)
            1 -> {
                val uri = data as Uri
                if (uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset") {
                    coil3.fetch.a_2(uri, options, 0)
                } else null
            }
            2 -> ValueFetcher(data as Bitmap, options, 1)
            3 -> ValueFetcher(data as ByteArray, options, 2)
            4 -> ValueFetcher(data as ByteBuffer, options, 3)
            5 -> {
                val uri = data as Uri
                if (uri.scheme == "content") {
                    coil3.fetch.a_2(uri, options, 1)
                } else null
            }
            6 -> {
                val uri = data as Uri
                if (uri.scheme == "data") {
                    DataUriFetcher(uri, options)
                } else null
            }
            7 -> ValueFetcher(data as Drawable, options, 4)
            8 -> {
                val uri = data as Uri
                if (uri.scheme.let { it == null || it == "file" } && uri.path != null) {
                    if (uri.scheme != "file" || uri.pathSegments.firstOrNull() != "android_asset") {
                        coil3.fetch.a_2(uri, options, 2)
                    } else null
                } else null
            }
            9 -> {
                val uri = data as Uri
                if (uri.scheme == "jar:file") {
                    coil3.fetch.a_2(uri, options, 3)
                } else null
            }
            else -> {
                val uri = data as Uri
                if (uri.scheme == "android.resource") {
                    coil3.fetch.a_2(uri, options, 4)
                } else null
            }
        }
    }
}
