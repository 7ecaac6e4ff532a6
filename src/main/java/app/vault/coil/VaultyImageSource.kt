/*
 * Implements i_2 for a vault item. key is the item's URI string, and a() opens that URI as a
 * buffered okio source. The scheme handling matches VaultedImageFetcher: content URIs go through
 * the ContentResolver, and file or scheme-less URIs are opened as local files. Here, though, a
 * failed open throws instead of returning null, so callers of a() must expect exceptions.
 */
package app.vault.coil

import android.content.ContentResolver
import app.firestore.Logger
import com.github.drarilio.zoomimage.subsampling.i_2
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import okio.H_2
import okio.buffer
import okio.source
import util.LazyFactory

// Image source that streams a vault item's bytes from its URI.
class VaultyImageSource(
    private val contentResolver: ContentResolver,
    private val loadData: VaultyLoadData
) : i_2 {

    /** Cache key for this source: the item's URI. */
    override val key: String
        get() = loadData.uri.toString()


    /**
     * Opens a Source backed by an InputStream for the item's URI.
     */
    override fun a(): H_2    {
        val uri = loadData.uri
        val timestamp = loadData.mimeType
        Logger.log("VaultyImageSource: openSource $uri (mime=$timestamp)")

        // Exceptions from openInputStream or FileInputStream are not caught and propagate to the
        // caller of a().
        val inputStream: InputStream? = when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> contentResolver.openInputStream(uri)

            ContentResolver.SCHEME_FILE -> {
                uri.path?.let { FileInputStream(File(it)) } ?: run {
                    Logger.log("VaultedImageFetcher: File URI path is null for $uri")
                    null
                }
            }
            // A scheme-less URI such as /data/x.jpg is opened as that file path. A blank path
            // gives null and so fails the check below.
            null -> {
                // No scheme: treat the URI path as a direct file path
                Logger.log("VaultedImageFetcher: URI scheme is null. Attempting to treat as direct file path: ${uri.path}")
                uri.path?.let { path ->
                    if (path.isNotBlank()) {
                        FileInputStream(File(path))
                    } else {
                        Logger.log("VaultedImageFetcher: URI path is blank for null-scheme URI: $uri")
                        null
                    }
                } ?: run {
                    Logger.log("VaultedImageFetcher: URI path is null for null-scheme URI: $uri")
                    null
                }
            }
            else -> {
                Logger.log("VaultedImageFetcher: Unsupported URI scheme: ${uri.scheme} for URI: $uri")
                null
            }
        }

        // Every branch that logs and returns null ends here as an IllegalStateException naming the
        // URI.
        check(inputStream != null) {
            "Failed to create InputStream for URI: $uri"
        }
        val source = inputStream.source().buffer()
        LazyFactory.prepare(source)

        return source
    }
}
