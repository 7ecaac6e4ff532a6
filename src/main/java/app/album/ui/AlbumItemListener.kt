/*
 * Routes taps and long presses on media items in the album viewer either to selection changes or
 * to opening the item. Outside selection mode, a tap publishes the item and its position on the
 * view model and then runs emptyCallback. Outside selection mode, a long press starts selection
 * instead. Inside selection mode, a tap toggles the item and a long press selects a range. Each
 * selection change is followed by updateSelectAllState.
 */
package app.album.ui

import app.media3.VaultMediaItem
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.di.settings.AppSettings

class AlbumItemListener (private val fragment: AlbumViewerFragment) : ItemLongHandler,
    ItemHandler {
    override fun onItemLongClick(
        view: MediaItemView,
        item: VaultMediaItem
    ) {
        // Outside selection mode, a long press starts selection with the pressed item selected.
        if (!fragment.selectionMode) {
            fragment.startSelection()
            fragment.adapter.toggleSelection(item)
            fragment.updateSelectAllState()

            val settings: AppSettings = fragment.settings as AppSettings
            // When the "help_select" key is absent, it reads as -1 and the first long press stores
            // 0. Later long presses store the current time in milliseconds.
            if (settings.prefs().getLong("help_select", -1L) == -1L) {
                settings.saveLong(0L, "help_select")
            } else {
                settings.saveLong(
                    System.currentTimeMillis(),
                    "help_select"
                )
            }
        } else {
            val selectedItems = fragment.adapter.selectedItems
            // The most recently added selected item is the range anchor. An empty selection gives
            // null.
            val lastSelectedItem = if (selectedItems.size > 0) {
                selectedItems[selectedItems.size - 1]
            } else {
                null
            }

            // A null gallery or an anchor no longer in it yields -1, so the press falls back to
            // toggling only the pressed item.
            if (lastSelectedItem != null && (fragment.adapter.gallery?.indexOf(lastSelectedItem) ?: -1) != -1) {
                fragment.adapter.selectRange(lastSelectedItem, item)
                fragment.updateSelectAllState()
            } else {
                fragment.adapter.toggleSelection(item)
                fragment.updateSelectAllState()
            }
        }
    }

    override fun onItemClick(position: Int, view: MediaItemView, item: VaultMediaItem) {
        if (!fragment.selectionMode) {
            fragment.lastFirstVisible = fragment.binding!!.recyclerView.getFirstCompletelyVisiblePosition()
            fragment.lastScrollTarget = fragment.binding!!.recyclerView.getLastCompletelyVisiblePosition()

            // Item and position are set before emptyCallback runs, so whatever it triggers reads
            // both values.
            fragment.viewModel.selectedAlbumLiveData.setValue(item)
            fragment.viewModel.visibleIndex.setValue(position)
            fragment.viewModel.emptyCallback.invoke()
        } else {
            fragment.adapter.toggleSelection(item)
            fragment.updateSelectAllState()
        }
    }
}
