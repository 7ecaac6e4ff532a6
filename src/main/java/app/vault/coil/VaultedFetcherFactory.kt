/*
 * Turns each VaultyLoadData request into a new VaultedImageFetcher, passing along the request
 * options and the ContentResolver this factory was built with, and logs the URI.
 */
package app.vault.coil

import android.content.ContentResolver
import app.firestore.Logger
import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options

class VaultedFetcherFactory(
    private val contentResolver: ContentResolver
) : Fetcher.Factory<VaultyLoadData>

{
    override fun create(
        data: VaultyLoadData,
        options: Options,
        imageLoader: ImageLoader
    ): Fetcher    {
        val loadData = data as VaultyLoadData
        Logger.log("VaultedImageFetcher.Factory: Creating fetcher for VaultyLoadData (URI: ${loadData.uri})")

        return VaultedImageFetcher(
            loadData = loadData,
            options = options,
            contentResolver = contentResolver
        )
    }
}
