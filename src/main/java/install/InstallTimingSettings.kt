package install

import com.brivinor.di.settings.VaultLocation

/**
 * Timing of the install (first run and so on), kept in the app settings.
 */
class InstallTimingSettings(appSettings: VaultLocation) {
    @JvmField
    val settings: VaultLocation = appSettings

    /**
     * True once the install is older than hours: the time since the first run (the "first_run_date_time" setting) has
     * reached it.
     */
    fun isRecentInstall(hours: Int): Boolean {
        val firstRun = settings.readLong("first_run_date_time", 0L)
        return firstRun != 0L && System.currentTimeMillis() - firstRun >= hours * 3_600_000L
    }
}
