package media

import com.brivinor.di.settings.VaultLocation

/**
 * Entry point to the settings of the application component (AppComponent implements it).
 */
interface MediaSettingsEntryPoint {
    fun getSettings(): VaultLocation
}
