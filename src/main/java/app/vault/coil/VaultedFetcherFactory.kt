package app.vault.coil

import android.content.ContentResolver
import app.firestore.Logger
import app.image.result.Options
import coil3.ImageLoader
import coil3.fetch.d_2
import coil3.fetch.e_2

class VaultedFetcherFactory(
    private val contentResolver: ContentResolver
) : d_2

{
    override fun a(
        data: Any,
        options: Options,
        imageLoader: ImageLoader
    ): e_2    {
        // Unchecked cast: request data of any other type throws ClassCastException here.
        val loadData = data as VaultyLoadData
        Logger.log("VaultedImageFetcher.Factory: Creating fetcher for VaultyLoadData (URI: ${loadData.uri})")

        return VaultedImageFetcher(
            loadData = loadData,
            options = options,
            contentResolver = contentResolver
        )
    }
}
