/*
 * Opens a vault item's bytes for Coil. fetch picks a stream by the URI's scheme, wraps it in an
 * okio buffered source and returns it as a SourceFetchResult with the item's MIME type. Content
 * URIs go through the ContentResolver, while file URIs and URIs with no scheme are opened as local
 * files. Any other scheme is refused. Every failure path logs and returns null instead of
 * throwing.
 */
package app.vault.coil

import android.content.ContentResolver
import app.firestore.Logger
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import okio.BufferedSource
import okio.buffer
import okio.source

class VaultedImageFetcher(
    private val loadData: VaultyLoadData,
    private val options: Options,
    private val contentResolver: ContentResolver
) : Fetcher {

    /**
     * Coil calls this to actually do the work.
     */
    override suspend fun fetch(): FetchResult? {
        val uri = loadData.uri
        val timestamp = loadData.mimeType
        Logger.log("VaultedImageFetcher: fetching $uri (mime=$timestamp)")

        // Exceptions from opening the stream, such as a missing file or a denied content URI, end
        // the fetch here with null. A null returned by one of the branches is handled after the
        // try.
        val inputStream: InputStream? = try {
            when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    contentResolver.openInputStream(uri)
                }
                ContentResolver.SCHEME_FILE -> {
                    uri.path?.let { FileInputStream(File(it)) } ?: run {
                        Logger.log("VaultedImageFetcher: File URI path is null for $uri")
                        null
                    }
                }
                // A bare path such as /data/x.jpg parses with no scheme. A blank or missing path
                // yields null rather than opening an empty file name.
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
                    // Schemes such as http are not served by this fetcher.
                    Logger.log("VaultedImageFetcher: Unsupported URI scheme: ${uri.scheme} for URI: $uri")
                    null
                }
            }
        } catch (e: Exception) { // Catch other potential exceptions during URI.open
            e.printStackTrace()
            Logger.log("VaultedImageFetcher: Exception opening URI ($uri): ${e.message}")
            return null // Indicate fetch failure
        }


        if (inputStream == null) {
            Logger.log("VaultedImageFetcher: Failed to get InputStream for URI: $uri (scheme: ${uri.scheme})")
            return null // Indicate fetch failure
        }

        // The stream is now owned by the buffered source, so closing the source also closes the
        // stream.
        val bufferedSource = inputStream.source().buffer()
        // Only closed on failure once it has been prepared
        var source: BufferedSource? = null

        // DataSource.DISK is reported for every scheme, and a null MIME type is passed through as
        // it is.
        try {
            checkNotNull(bufferedSource)
            source = bufferedSource

            // Return the buffered source as the fetch result
            return SourceFetchResult(
                source = ImageSource(bufferedSource, options.fileSystem),
                mimeType = timestamp,
                dataSource = DataSource.DISK
            )

        } catch (e: IOException) {
            e.printStackTrace()
            Logger.log("VaultedImageFetcher: IOException during source processing for $uri")

            try { source?.close() } catch (_: IOException) { /* Ignore */ }
            return null
        }
    }
}
