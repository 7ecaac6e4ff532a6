/*
 * Shows the no-free-space restore message for a given number of items. newInstance puts the count
 * in the arguments, onCreate copies it into itemCount, and onCreateDialog uses it to pick and fill
 * a plural message. That message goes in an AlertDialog whose positive button uses
 * DialogDismissListener and whose negative button has no listener.
 */
package com.brivinor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.brivinor.R
import app.hilt.fragments.DialogDismissListener
import androidx.appcompat.app.AlertDialog

class NoSpaceOnDeviceDialogFragment : DialogFragment() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateDialog, so itemCount is set when the message is built; a missing
        // count falls back to 1.
        this.itemCount = requireArguments().getInt("extra_item_count", 1)
    }

    private var itemCount: Int = 0

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val message = resources.getQuantityString(
            R.plurals.dialog_restore_no_free_space_message,
            this.itemCount,
            this.itemCount
        )
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(message)
        builder
            .setPositiveButton(
                R.string.dialog_restore_no_free_space_button,
                DialogDismissListener(
                    9, this
                )
            )
            .setNegativeButton(2132017538, null as DialogInterface.OnClickListener?)
        val dialog = builder.create()
        return dialog
    }

    companion object {
        /**
         * The count goes through arguments so it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(itemCount: Int): NoSpaceOnDeviceDialogFragment {
            return NoSpaceOnDeviceDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_item_count", itemCount)
                }
            }
        }
    }
}
