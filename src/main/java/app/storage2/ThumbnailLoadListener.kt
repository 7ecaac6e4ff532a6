package app.storage2

import android.database.DataSetObserver
import app.media3.MediaManager

/**
 * Watches the items of the collection whose album thumbnails are cached. Once they have loaded,
 * the stored thumbnail names can be matched to items, so the albums are loaded again to show them.
 */
class ThumbnailLoadListener : DataSetObserver() {
    override fun onChanged() {
        MediaManager.reloadAlbums()
    }
}
