/*
 * Turns taps on trash grid items into selection changes on the fragment's media adapter, where a
 * tap toggles one item and a long press can extend a range.
 */
package app.trash.ui

import app.album.ui.ItemHandler
import app.album.ui.ItemLongHandler
import app.album.ui.MediaItemView
import app.media3.VaultMediaItem
import com.brivinor.trash.TrashFragment

class TrashItemHandler(val fragment: TrashFragment) : ItemHandler, ItemLongHandler {

    // Selects the range from the last selected item when it is still in the gallery, otherwise toggles the item.
    override fun onItemLongClick(view: MediaItemView, clicked: VaultMediaItem) {
        val list = fragment.getMediaAdapter().selectedItems
        // The anchor is the most recently added selection entry, or null when nothing is selected.
        val item = if (list.size > 0) {
            list[list.size - 1]
        } else {
            null
        }
        if (item != null) {
            val indexOf = fragment.getMediaAdapter().gallery?.indexOf(item)
            val galleryIdx = indexOf ?: -1
            // An anchor that is no longer in the gallery, or a null gallery, gives -1 and falls
            // through to a plain toggle of the clicked item.
            if (galleryIdx != -1) {
                fragment.getMediaAdapter().selectRange(item, clicked)
                return
            }
        }
        fragment.getMediaAdapter().toggleSelection(clicked)
    }

    override fun onItemClick(position: Int, view: MediaItemView, clicked: VaultMediaItem) {
        fragment.getMediaAdapter().toggleSelection(clicked)
    }
}
