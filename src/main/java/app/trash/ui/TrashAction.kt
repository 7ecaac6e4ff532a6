/*
 * Runs one of three trash-screen actions picked by kind: building the trash adapter, permanently
 * deleting the adapter's selection, or restoring that selection. Kind 0 returns the adapter, which
 * stays subscribed to the trash view model's items while the fragment's view lives. Kinds 1 and 2
 * return Unit, and both finish by clearing the adapter's selection.
 */
package app.trash.ui

import android.widget.Toast
import androidx.lifecycle.LiveData
import app.album.ui.LayoutMode
import app.album.ui.MediaItemAdapter
import app.dialog.ProgressDialogManager
import app.fileops.DocumentFileCache
import app.provider.AsyncMediaUpdater
import app.wiring.FunctionWrapper
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.lightspeed.R
import com.brivinor.trash.TrashFragment

class TrashAction(val fragment: TrashFragment, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        val f = fragment
        return when (kind) {
            0 -> createTrashAdapterImpl(f)
            1 -> {
                performPermanentDelete(f)
                Unit
            }
            else -> {
                performRestore(f)
                Unit
            }
        }
    }

    private fun createTrashAdapterImpl(fragment: TrashFragment): MediaItemAdapter {
        val getAdapter = MediaItemAdapter(fragment.requireContext(), fragment.itemHandler, fragment.itemLongHandler, LayoutMode.TRASH)
        val items = fragment.getTrashViewModel().items as LiveData<*>
        // Each new items value passes through CallbackDispatcher kind 0, which fills this adapter
        // and updates the empty state. Tying the observer to viewLifecycleOwner removes it when
        // the view is destroyed.
        items.observe(fragment.viewLifecycleOwner, FunctionWrapper(CallbackDispatcher(0, getAdapter, fragment), 2))
        return getAdapter
    }

    private fun performPermanentDelete(fragment: TrashFragment) {
        fragment.getTrashViewModel()
        val selectedItems = fragment.getMediaAdapter().selectedItems
        val companion = App.Companion
        // The plural text is chosen from the selection's size, so 1 item gets the singular form
        // and 5 items get the plural form.
        val quantityString = companion.getContext().resources.getQuantityString(R.plurals.show_msg_num_items_permanently_deleted, selectedItems.size)
        val controller = ProgressDialogManager.createMessage(R.string.msg_permanently_deleting, true)
        // The progress message stays up while deleteItems runs and is dismissed as soon as it
        // returns, before the toast reports the count.
        HideService.deleteItems(companion.getContext(), companion.getContext().contentResolver, selectedItems, controller)
        controller.dismiss()
        Toast.makeText(companion.getContext(), quantityString, Toast.LENGTH_SHORT).show()
        fragment.getMediaAdapter().clearSelection()
    }

    private fun performRestore(fragment: TrashFragment) {
        fragment.getTrashViewModel()
        val selectedItems = fragment.getMediaAdapter().selectedItems
        val documentFileCache = DocumentFileCache()
        val asyncMediaUpdater = AsyncMediaUpdater(App.Companion.getContext(), true)
        for (vaultMediaItem in selectedItems) {
            // Each item gets 0 in deletedAt, which reads as not in the trash.
            vaultMediaItem.setDeletedAt(0L)
            // An item whose file is null throws NullPointerException here, and any items before it
            // in the loop have already been queued.
            val file = vaultMediaItem.file!!
            // When the file is gone, the item is stamped missing with the current time in
            // milliseconds.
            if (!file.exists()) {
                vaultMediaItem.missingAt = System.currentTimeMillis()
            }
            // Every item is queued whether or not its file exists, so missing files still get
            // their trash state written.
            asyncMediaUpdater.queueUpdate(vaultMediaItem)
        }
        // The updater is waited on before the selection is cleared, so the queued writes finish
        // before the adapter's state changes.
        asyncMediaUpdater.awaitFinish()
        fragment.getMediaAdapter().clearSelection()
    }
}
