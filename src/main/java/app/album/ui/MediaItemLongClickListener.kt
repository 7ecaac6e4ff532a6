package app.album.ui

import android.view.View
import app.media3.VaultMediaItem

/**
 * Passes a long press on one bound item view to the adapter's long-press handler; the press is
 * always consumed.
 */
class MediaItemLongClickListener(
    private val adapter: MediaItemAdapter,
    private val view: MediaItemView,
    private val item: VaultMediaItem,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        adapter.onMediaItemLongClickListener.onItemLongClick(view, item)
        return true
    }
}
