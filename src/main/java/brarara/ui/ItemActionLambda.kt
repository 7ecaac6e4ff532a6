/*
 * Runs one action on a single vault item, chosen by index. Indexes 1 and 3 run synchronously on
 * the calling thread behind a ProgressDialog, then refresh the current folder so its rows reflect
 * the change. Index 0 waits for a mount choice. Index 2 gives FileOps.handleItem the
 * folder-refresh action ViewModelActionLambda index 1. Every branch returns Unit.
 */
package brarara.ui

import app.base.IndexedCallback
import app.dialog.ProgressDialog
import app.fileops.FileOps
import app.media3.VaultMediaItem
import app.storage.VaultItemProcessor
import com.google.android.gms.internal.measurement.z1_2
import com.brivinor.database.DatabaseWorker
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.main.MainActivity

class ItemActionLambda(
    val vm: HideState,
    val item: VaultMediaItem,
    val index: Int
) : () -> Any {

    /**
     * Index 0 unvaults to a chosen mount, 1 runs the vault processor, 2 hands off to FileOps, 3
     * deletes, and any other index shares; indexes 0 to 3 require vm to be a BraraRaViewModel.
     */
    override fun invoke(): Any {
        when (index) {
            0 -> {
                val viewModel = vm as BraraRaViewModel
                val fragmentManager = MainActivity.vaultActivity?.get()?.supportFragmentManager
                UnvaultItemListener(item, viewModel, fragmentManager)
            }
            1 -> {
                val viewModel = vm as BraraRaViewModel
                val progress = ProgressDialog("", true)
                // Uses the same vaultId + 1000000 id as the root folder query in
                // BraraRaViewModel.createRootFolder.
                VaultItemProcessor.create(App.context, (viewModel.settings.value as AppSettingsImpl).vaultId + 1000000)
                    .process(z1_2.g(arrayOf(item)), progress, IndexedCallback(15))
                progress.finish()
                // Editing ends only after processing returns and the dialog is finished. The
                // refresh then needs a non-null current folder.
                viewModel.editMode.value = false
                viewModel.currentFolder.value!!.refresh()
            }
            2 -> {
                val viewModel = vm as BraraRaViewModel
                FileOps.handleItem(MainActivity.vaultActivity?.get(), item, ViewModelActionLambda(viewModel, 1))
            }
            3 -> {
                val viewModel = vm as BraraRaViewModel
                val progress = ProgressDialog("", true)
                // Deletes through HideService with the application's content resolver. The folder
                // refresh waits until the dialog is finished.
                HideService.deleteItems(App.context, App.context.contentResolver, z1_2.g(arrayOf(item)), progress)
                progress.finish()
                viewModel.currentFolder.value!!.refresh()
            }
            else -> {
                // Sharing needs a live vault activity; the !! throws if none is held.
                DatabaseWorker.shareSingle(MainActivity.vaultActivity?.get()!!, item)
            }
        }
        return Unit
    }
}
