package app.main

import app.media3.MediaManager
import kotlinx.coroutines.CoroutineScope

/**
 * A main-thread step of the vault screen's setup once the media may be read (kind 2: the media
 * loaders are created, as the login screen does before).
 */
internal class AlbumsSwitchMap(private val kind: Int) {
    fun run(scope: CoroutineScope) {
        when (kind) {
            2 -> MediaManager.preload()
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
