/*
 * Runs the startup steps that follow storage permission, in order. It starts the vault importer in
 * the background and runs an AlbumsSwitchMap on the main dispatcher. It then loads the current
 * collection's album thumbnails into AlbumThumbnailCache and runs ExpandedAlbumLoader on main. Any
 * Exception is logged and swallowed, so a step that fails skips every later step.
 */
package app.main

import android.util.Log
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.main.MainActivity
import com.brivinor.di.settings.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import app.storage2.AlbumThumbnailCache
import app.storage2.AlbumThumbnailCache.thumbnailsByCollection
import app.storage2.AlbumThumbnailCache.activeCollectionId
import app.storage2.AlbumThumbnailCache.settings as thumbnailSettings

internal class StoragePermissionSetup(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            VaultImporter.startBackground(activity)

            withContext(Dispatchers.Main) {
                AlbumsSwitchMap(2).run(this)
            }

            val currentCollection = activity.viewModel.currentCollection.value
            // With no current collection the thumbnail cache is left as it is, but
            // ExpandedAlbumLoader still runs.
            if (currentCollection != null) {
                val collectionId = currentCollection.id
                // Stored thumbnails are read from settings only once.
                if (thumbnailsByCollection == null) {
                    thumbnailsByCollection = AppSettings.deserializeMap(
                        (thumbnailSettings as AppSettings).getString("album_thumbnails", ""),
                    ) as ConcurrentHashMap<Int?, ConcurrentHashMap<Int?, String?>?>
                }
                // The active id is recorded before that collection's thumbnails are loaded.
                activeCollectionId = collectionId
                AlbumThumbnailCache.loadCollection(collectionId)
            }
            withContext(Dispatchers.Main) {
                ExpandedAlbumLoader(activity).run(this)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error in doWithStoragePermissions", e)
        }
    }
}
