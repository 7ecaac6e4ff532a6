/*
 * Runs one of two whole-vault removals for the vaults settings screen, then drops the vault id
 * from the saved vault map and refreshes the list. Kind 0 walks every media row in the vault,
 * moves each item to collection 0 or 1000000 and rewrites it, with a progress dialog. Any other
 * kind loads every row first, closes the cursor, and hands the items to HideService for deletion.
 * Both kinds query with the fragment's context, so the fragment must be attached.
 */
package app.hilt.fragments

import app.dialog.ProgressDialogController
import app.MediaColumnIndexes
import app.dialog.ProgressDialogManager
import app.media3.VaultMediaItem
import com.brivinor.R
import com.brivinor.data.MediaQueries
import com.brivinor.data.Provider
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.settings.VaultsSettingsFragment
import java.util.ArrayList

class VaultTaskRunnable(
    private val fragment: VaultsSettingsFragment,
    private val vaultId: Int,
    private val kind: Int
) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                val fragment = fragment
                val vaultId = vaultId
                val queryCollection =
                    MediaQueries.queryCollection(fragment.requireContext(), vaultId)
                val createMessage = ProgressDialogManager.createMessage(
                    R.string.label_removing_vault,
                    false
                )
                // The timeout is scheduled before the rows are walked. The finally dismisses the
                // dialog however the loop ends.
                createMessage.scheduleTimeout()
                try {
                    // A null cursor throws here, and the finally's safe call then skips the close.
                    queryCollection!!.moveToFirst()
                    if (queryCollection.getCount() > 0) {
                        val mediaColumnIndexes = MediaColumnIndexes(queryCollection)
                        createMessage.setTotal(queryCollection.getCount())
                        while (!queryCollection.isAfterLast()) {
                            val vaultMediaItem = VaultMediaItem(queryCollection, mediaColumnIndexes)
                            // Vault ids of 1000000 and up send items to collection 1000000, and
                            // lower ids send them to 0. For example, vault 1000005 gives 1000000
                            // and vault 3 gives 0.
                            val i = if (vaultId >= 1000000) 1000000 else 0
                            // An item already in collection -1 aborts the run. The exception
                            // leaves run, so the vault stays in settings.
                            if (vaultMediaItem.getCollection() == -1 || i == -1) {
                                throw RuntimeException("cannot change to or from collectionId -1")
                            }
                            vaultMediaItem.setCollection(i)
                            val contentResolver = App.getContext().getContentResolver()
                            try {
                                // A failed provider update is ignored, and the item's data file is
                                // still written.
                                contentResolver.update(
                                    Provider.getContentUri(),
                                    vaultMediaItem.buildUpdateValues(),
                                    "_id = ?",
                                    arrayOf(java.lang.String.valueOf(vaultMediaItem.getMediaStoreId()))
                                )
                            } catch (e: Exception) {
                            }
                            vaultMediaItem.writeDataFile(contentResolver)
                            // Progress is the zero-based row position, reported against the row
                            // count set above.
                            createMessage.setProgress(queryCollection.getPosition())
                            queryCollection.moveToNext()
                        }
                    }
                } finally {
                    queryCollection?.close()
                    createMessage.dismiss()
                }
                // This is reached only when the loop finished without throwing.
                val loadVaults = fragment.settings.loadVaults()
                loadVaults.remove(vaultId)
                fragment.settings.saveVaults(loadVaults)
                fragment.adapter.notifyDataSetChanged()
                return
            }

            else -> {
                val fragment2 = fragment
                val vaultId2 = vaultId
                // All rows are read into memory before deletion begins; 10000 is only the starting
                // capacity.
                val arrayList = ArrayList<VaultMediaItem>(10000)
                val queryCollection2 =
                    MediaQueries.queryCollection(fragment2.requireContext(), vaultId2)
                // Unlike kind 0, a null cursor throws here before the try, so there is nothing to
                // close.
                queryCollection2!!.moveToFirst()
                try {
                    val mediaColumnIndexes2 = MediaColumnIndexes(queryCollection2)
                    while (!queryCollection2.isAfterLast()) {
                        arrayList.add(VaultMediaItem(queryCollection2, mediaColumnIndexes2))
                        queryCollection2.moveToNext()
                    }
                } finally {
                    queryCollection2.close()
                }
                // An empty vault skips the progress dialog and the deletion and goes straight to
                // removing its id.
                if (!arrayList.isEmpty()) {
                    val createMessage2 = ProgressDialogManager.createMessage(
                        R.string.label_deleting_items,
                        true
                    )
                    // The item count is inserted into the localized confirmation format.
                    createMessage2.setMessage(
                        String.format(
                            fragment2.getString(R.string.format_delete_items_confirmation),
                            arrayList.size
                        )
                    )
                    HideService.deleteItems(
                        fragment2.requireContext(),
                        fragment2.requireContext().getContentResolver(),
                        arrayList,
                        createMessage2
                    )
                }
                val loadVaults2 = fragment2.settings.loadVaults()
                loadVaults2.remove(vaultId2)
                fragment2.settings.saveVaults(loadVaults2)
                fragment2.adapter.notifyDataSetChanged()
                return
            }
        }
    }
}

/**
 * Private getter-style accessors over VaultMediaItem properties, used by run.
 */
private fun VaultMediaItem.getCollection(): Int = collection

private fun VaultMediaItem.getMediaStoreId(): Int = mediaStoreId

/**
 * Lets run set the controller's message property through a call.
 */
private fun ProgressDialogController.setMessage(text: String) {
    message = text
}
