package sync

/**
 * Told when a setting that is synced with the backup changes (AppSettings.bumpSyncVersion).
 */
fun interface ActionCallback {
    fun onSettingsChanged()
}
