package app.media3

import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider

/**
 * Entry point through which VaultMediaItem and LoaderFactory reach the settings and storage of the
 * application component (AppComponent implements it).
 */
interface r_2 {
    fun getSettings(): VaultLocation

    fun getStorage(): StorageProvider
}
