package hidestate

import app.media3.r_2
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * The app settings, read from the application component on first use.
 */
object SettingsHolder {
    @JvmField
    val appSettings: Lazy<VaultLocation> = lazy {
        EntryPointAccessors.fromApplication(App.context, r_2::class.java).getSettings()
    }
}
