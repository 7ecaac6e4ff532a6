package com.brivinor.brarara

import actionbar.ActionBarPresets
import androidx.fragment.app.activityViewModels
import hiddenfiles.HiddenFilesViewModel
import brarara.ui.BraraRaViewModel
import app.media3.TreeRow
import brarara.ui.UnvaultSelectionListener
import com.brivinor.main.MainActivity

class BraraRaFragment : HiddenFilesViewerFragment() {

    private val braraRaViewModel: BraraRaViewModel by activityViewModels()

    /**
     * Supplies the activity-scoped view model, so the base class's fragment-scoped one is never
     * created and this state outlives the fragment.
     */
    override fun getFilesViewModel(): HiddenFilesViewModel {
        return braraRaViewModel
    }

    override fun updateTitle() {
        titleViewModel.config.value = ActionBarPresets.secondary.copy(
            subTitle = getString(2132017504)
        )
    }

    /**
     * A folder opens in place; a file joins the selection, or leaves it when it is already in.
     */
    override fun onRowClick(row: TreeRow) {
        val folder = row.subfolder
        if (folder != null) {
            braraRaViewModel.navigateTo(folder)
            return
        }
        val selection = braraRaViewModel.selection
        if (!selection.remove(row)) {
            selection.add(row)
        }
        braraRaViewModel.selectionMode.value = selection.isNotEmpty()
    }

    override fun selection(): List<TreeRow> = braraRaViewModel.selection

    /**
     * Moves the selected files (and those of the selected folders) out of the vault, onto the
     * mount the user picks.
     */
    override fun unvaultAction(): () -> Unit = {
        val viewModel = braraRaViewModel
        viewModel.processSelection { media, _ ->
            UnvaultSelectionListener(viewModel, media, MainActivity.vaultActivity?.get()?.supportFragmentManager)
        }
    }
}
