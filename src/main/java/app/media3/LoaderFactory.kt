/*
 * Function object whose kind picks one lazy initializer: Hilt entry-point lookups for settings,
 * drive accounts and storage, settings and storage providers from VaultMediaItem, a cache
 * directory, log-only fallback notices, forced reloads, and the construction of cursor loaders or
 * a content observer. Kinds 10 to 12 build a throttled CursorLoader that is already started, over
 * the vault provider or the MediaStore image and video tables, and the last branch registers an
 * observer on the MediaStore files table. Those four branches throw unless they run on the main
 * thread.
 */
package app.media3

import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import dagger.hilt.android.EntryPointAccessors
import com.brivinor.data.Provider
import com.brivinor.lightspeed.App

class LoaderFactory(val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // EntryPointAccessors.fromApplication reaches a Hilt entry point from the application
            // context.
            0 -> EntryPointAccessors.fromApplication(App.context, r_2::class.java).getSettings()
            1 -> ArtworkLoader.getSettings().cacheDirectory
            2 -> VaultMediaItem.settingsProvider()
            3 -> VaultMediaItem.storageProvider()
            4 -> EntryPointAccessors.fromApplication(App.context, C_2::class.java).getDriveAccountManager()
            // Kinds 5 and 6 only log and return Unit; they are passed to FallbackCursorLoader
            // below as the notice for the video and image loaders.
            5 -> {
                Log.w("MediaManager", "Using fallback URI for videos - some files may not be visible")
                Unit
            }
            6 -> {
                Log.w("MediaManager", "Using fallback URI for images - some files may not be visible")
                Unit
            }
            // Reading value creates each lazy loader if needed; forceLoad then starts a fresh load
            // on both, ignoring any previously loaded data.
            7 -> {
                (MediaManager.albumLazy.value as Loader<*>).forceLoad()
                (MediaManager.tagLazy.value as Loader<*>).forceLoad()
            }
            8 -> MediaManager.preload()
            9 -> EntryPointAccessors.fromApplication(App.context, C_2::class.java).getStorage()
            10 -> {
                // Loader start calls are expected on the process main thread, so calls from other
                // threads fail fast here.
                if (!App.isMainThread) throw IllegalStateException("vaultLoader must be initialized on main thread")
                val uri = Provider.contentUri
                // The projection names the vault provider's columns; selection, arguments and sort
                // order are all null, so the query is unfiltered and unsorted.
                val cursorLoader = CursorLoader(
                    App.context,
                    uri,
                    arrayOf(
                        "_id", "path", "collection", "version_id", "is_SYNCED",
                        "hash", "_data", "_size", "date_added", "date_modified",
                        "orientation", "bucket_id", "width", "height",
                        "is_deleted", "is_missing", "gdrive_id"
                    ), null, null, null
                )
                cursorLoader.registerListener(654, MediaCursorCallback(uri, 1))
                // Content changes trigger at most one reload every 500 ms.
                cursorLoader.setUpdateThrottle(500L)
                // Loading starts before the loader is returned, so the first query is already
                // running when the caller keeps it.
                cursorLoader.startLoading()
                cursorLoader
            }
            11 -> {
                if (!App.isMainThread) throw IllegalStateException("imageLoader must be initialized on main thread")
                // API 29 and later ask for the volume-named URI; older releases use the fixed
                // constant.
                val imagesUri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Images.Media.getContentUri("external")
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                val selection = arrayOf(
                    "_id", "_data", "_size", "date_added", "date_modified",
                    "orientation", "bucket_id", "width", "height"
                )
                val fallbackUri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Images.Media.getContentUri("internal")
                } else {
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI
                }
                // FallbackCursorLoader receives the internal-volume URI as an alternative, along
                // with LoaderFactory(6), which logs the image warning.
                val cursorLoader = FallbackCursorLoader(
                    App.context, imagesUri, fallbackUri, selection,
                    LoaderFactory(6)
                )
                cursorLoader.registerListener(654, MediaCursorCallback(imagesUri, 2))
                cursorLoader.setUpdateThrottle(500L)
                cursorLoader.startLoading()
                cursorLoader
            }
            12 -> {
                if (!App.isMainThread) throw IllegalStateException("videoLoader must be initialized on main thread")
                val videosUri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Video.Media.getContentUri("external")
                } else {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                val selection = arrayOf(
                    "_id", "_data", "_size", "date_added", "date_modified",
                    "duration", "bucket_id", "width", "height"
                )
                val fallbackUri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Video.Media.getContentUri("internal")
                } else {
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI
                }
                // Same pattern as the image loader, with duration in place of orientation and
                // LoaderFactory(5) for the video warning.
                val cursorLoader = FallbackCursorLoader(
                    App.context, videosUri, fallbackUri, selection,
                    LoaderFactory(5)
                )
                cursorLoader.registerListener(654, MediaCursorCallback(videosUri, 0))
                cursorLoader.setUpdateThrottle(500L)
                cursorLoader.startLoading()
                cursorLoader
            }
            else -> {
                if (!App.isMainThread) throw IllegalStateException("galleryFileObserver must be initialized on main thread")
                val observer = com.google.android.gms.internal.auth.I_2(null, 3)
                val resolver = App.context.contentResolver
                // Both branches yield the same external files URI.
                val externalUri = if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Files.getContentUri("external")
                } else {
                    MediaStore.Files.getContentUri("external")
                }
                // Registration is tried on the external volume, then on the internal one; if both
                // throw, the exceptions are swallowed and the observer is returned unregistered.
                try {
                    resolver.registerContentObserver(externalUri, true, observer)
                } catch (_: Exception) {
                    try {
                        val internalUri = if (Build.VERSION.SDK_INT >= 29) {
                            MediaStore.Files.getContentUri("internal")
                        } else {
                            MediaStore.Files.getContentUri("internal")
                        }
                        resolver.registerContentObserver(internalUri, true, observer)
                    } catch (_: Exception) {
                    }
                }
                observer
            }
        }
    }
}
