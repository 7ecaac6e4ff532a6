package app.album.ui

import android.view.View
import app.media3.VaultMediaItem

/**
 * Passes a tap on one bound item view to the adapter's item handler.
 */
class MediaItemClickListener(
    private val adapter: MediaItemAdapter,
    private val view: MediaItemView,
    private val item: VaultMediaItem,
    private val position: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onItemClickListener.onItemClick(position, view, item)
    }
}
