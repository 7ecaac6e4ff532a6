package player

import com.brivinor.di.settings.VaultLocation

/**
 * Application-scoped state of the media player screens, kept with the app settings.
 */
class PlayerController(appSettings: VaultLocation) : PremiumStore {
    @JvmField
    val settings: VaultLocation = appSettings
}
