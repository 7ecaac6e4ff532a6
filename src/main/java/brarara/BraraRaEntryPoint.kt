package brarara

import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider

/**
 * Entry point to the settings and the storage of the application component (AppComponent
 * implements it).
 */
interface BraraRaEntryPoint {
    fun getSettings(): VaultLocation

    fun getSettingsStore(): StorageProvider
}
