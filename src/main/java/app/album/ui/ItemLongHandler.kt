package app.album.ui

import app.media3.VaultMediaItem

/**
 * A long press on an item of a MediaItemAdapter.
 */
interface ItemLongHandler {
    fun onItemLongClick(view: MediaItemView, clicked: VaultMediaItem)
}
