package app.album.ui

import app.media3.VaultMediaItem

/**
 * A tap on an item of a MediaItemAdapter.
 */
interface ItemHandler {
    fun onItemClick(position: Int, view: MediaItemView, clicked: VaultMediaItem)
}
