/*
 * Maps a selection-bar action, chosen by index, onto processSelection with a matching callback.
 * Index 0 uses FolderLoadLambda 0, 2 uses SelectionCallback(10) and 3 uses a ProgressCallback with
 * a new "hiding files" dialog. Any other index opens the mount picker through FolderLoadLambda 1.
 * Index 1 instead selects every row of the current folder.
 */
package brarara.ui

import app.actions.SelectionCallback
import app.data.ProgressCallback
import app.dialog.ProgressDialog

class SelectionActionLambda(
    val viewModel: LoginMode,
    val index: Int
) : () -> Any {

    /**
     * Every index casts viewModel to BraraRaViewModel, so any other LoginMode throws
     * ClassCastException.
     */
    override fun invoke(): Any {
        when (index) {
            0 -> {
                val braraRaViewModel = viewModel as BraraRaViewModel
                braraRaViewModel.processSelection(FolderLoadLambda(braraRaViewModel, 0))
            }
            1 -> {
                val braraRaViewModel = viewModel as BraraRaViewModel
                val selection = braraRaViewModel.selection
                selection.clear()
                // Clearing first keeps rows from being added twice. rows.value must be non-null,
                // or the !! throws.
                selection.addAll(braraRaViewModel.rows.value!!)
            }
            2 -> {
                (viewModel as BraraRaViewModel).processSelection(SelectionCallback(10))
            }
            3 -> {
                val braraRaViewModel = viewModel as BraraRaViewModel
                val progress = ProgressDialog("hiding files", false)
                braraRaViewModel.processSelection(ProgressCallback(7, progress, braraRaViewModel))
            }
            else -> {
                val braraRaViewModel = viewModel as BraraRaViewModel
                braraRaViewModel.processSelection(FolderLoadLambda(braraRaViewModel, 1))
            }
        }
        return Unit
    }
}
