package com.brivinor.brarara

import actionbar.ActionBarPresets
import androidx.fragment.app.activityViewModels
import hiddenfiles.HiddenFilesViewModel
import brarara.ui.BraraRaViewModel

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
            subtitle = getString(2132017504)
        )
    }
}
