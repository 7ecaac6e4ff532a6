package com.brivinor.brarara

import actionbar.ActionBarPresets
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import hiddenfiles.HiddenFilesViewModel
import brarara.ui.BraraRaViewModel
import brarara.ui.BraraRaViewModelLambda
import app.media3.TreeRow
import brarara.ui.UnvaultSelectionListener
import com.brivinor.main.MainActivity

class BraraRaFragment : HiddenFilesViewerFragment() {

    private val braraRaViewModel: BraraRaViewModel by createViewModelLazy(BraraRaViewModel::class, BraraRaViewModelLambda(this, 0) as () -> ViewModelStore, BraraRaViewModelLambda(this, 1) as () -> CreationExtras, BraraRaViewModelLambda(this, 2) as () -> ViewModelProvider.Factory)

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

    /**
     * Back leaves edit and selection mode first, then goes up a folder; at the top folder it
     * leaves the screen.
     */
    override fun onBackPressed(): Boolean = braraRaViewModel.handleBackPress()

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
