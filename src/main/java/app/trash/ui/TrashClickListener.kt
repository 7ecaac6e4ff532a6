/*
 * Handles clicks on the trash screen's buttons, picking the behaviour by kind and passing both
 * selection actions to TrashAction. Each selection action needs at least one selected item and
 * otherwise shows a long toast asking the user to select one.
 */
package app.trash.ui

import android.view.View
import android.widget.Toast
import com.brivinor.trash.dialog.TrashDeleteConfirmDialog
import com.brivinor.lightspeed.R
import com.brivinor.trash.TrashFragment

/**
 * Kind 0 restores without asking, 1 deletes for good after the confirmation dialog, any other value toggles
 * select-all.
 */
class TrashClickListener(val fragment: TrashFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val f = fragment
        when (kind) {
            0 -> deleteSelected(f)
            1 -> showDeleteConfirmation(f)
            else -> toggleSelectAll(f)
        }
    }

    private fun toggleSelectAll(fragment: TrashFragment) {
        // If every adapter item is already selected, the click clears the selection, and otherwise
        // the whole gallery gets selected. With an empty gallery both counts are 0, so the click
        // only clears.
        if (fragment.getMediaAdapter().selectedItems.size == fragment.getMediaAdapter().itemCount) {
            fragment.getMediaAdapter().clearSelection()
        } else {
            val adapter = fragment.getMediaAdapter()
            val selectedItems = adapter.selectedItems
            // Clearing first stops items that were already selected from appearing twice after
            // addAll.
            selectedItems.clear()
            selectedItems.addAll(adapter.gallery!!)
            // The list was changed directly rather than through toggleSelection, so the checked
            // states are refreshed here.
            adapter.updateCheckedStates()
        }
    }

    private fun showDeleteConfirmation(fragment: TrashFragment) {
        if (fragment.getMediaAdapter().selectedItems.size > 0) {
            // The dialog receives the selection count to show, and the permanent delete through
            // TrashAction kind 1 runs only from its callback.
            TrashDeleteConfirmDialog.showDeleteConfirmDialog(fragment.requireContext(), fragment.getMediaAdapter().selectedItems.size) { TrashAction(fragment, 1).invoke() }
        } else {
            Toast.makeText(fragment.activity, fragment.requireActivity().getString(R.string.msg_select_atleast_one), Toast.LENGTH_LONG).show()
        }
    }

    private fun deleteSelected(fragment: TrashFragment) {
        // TrashAction kind 2 is the restore path; it is created before the check but runs only
        // when the selection is not empty.
        val deleteAction = TrashAction(fragment, 2)
        if (fragment.getMediaAdapter().selectedItems.size > 0) {
            deleteAction.invoke()
        } else {
            Toast.makeText(fragment.activity, fragment.requireActivity().getString(R.string.msg_select_atleast_one), Toast.LENGTH_LONG).show()
        }
    }
}
