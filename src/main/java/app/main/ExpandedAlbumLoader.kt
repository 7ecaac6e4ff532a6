package app.main

import app.media3.MediaManager
import com.brivinor.main.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The last step of the vault screen's setup: the open album lists load again, now with the album
 * covers that the setup has read.
 */
internal class ExpandedAlbumLoader(private val activity: MainActivity) {
    fun run(scope: CoroutineScope) {
        MediaManager.reloadAlbums()
    }
}
