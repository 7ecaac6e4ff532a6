/*
 * Warns that cloud storage is full, at most once per process. showOnce builds the fragment with
 * the item count and byte size in its arguments. onCreate copies them into fields, and
 * onCreateDialog builds an AlertDialog from a plural message filled with the count and a short
 * formatted size. The positive button is handled by DialogDismissListener and the negative button
 * has no listener.
 */
package com.brivinor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.Formatter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brivinor.R
import app.hilt.fragments.DialogDismissListener
import androidx.appcompat.app.AlertDialog

class NoSpaceInCloudDialogFragment : DialogFragment() {

    private var itemCount: Int = 0
    private var size: Long = 0

    companion object {
        /**
         * Companion state outlives each fragment instance, and it is private and only ever set to
         * true.
         */
        private var shownThisSession = false

        private fun newInstance(itemCount: Int, size: Long): NoSpaceInCloudDialogFragment {
            return NoSpaceInCloudDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_item_count", itemCount)
                    putLong("extra_size", size)
                }
            }
        }

        fun showOnce(supportFragmentManager: FragmentManager, itemCount: Int, size: Long) {
            if (!shownThisSession) {
                newInstance(itemCount, size).show(supportFragmentManager, null as String?)
            }
            // Set after the check in every case, so the first call shows the dialog and each later
            // call does nothing.
            shownThisSession = true
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from arguments, not kept from newInstance, because arguments survive fragment
        // recreation; a missing count falls back to 1 and a missing size to 0.
        this.itemCount = requireArguments().getInt("extra_item_count", 1)
        this.size = requireArguments().getLong("extra_size", 0L)
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        // The count is passed twice: once to choose the plural form and once as the first format
        // argument, with the size from Formatter.formatShortFileSize as the second.
        val message = resources.getQuantityString(
            R.plurals.dialog_cloud_storage_full_message,
            this.itemCount,
            this.itemCount,
            Formatter.formatShortFileSize(requireContext(), size)
        )
        builder.setMessage(message)
        builder
            .setPositiveButton(
                R.string.dialog_cloud_storage_full_button,
                DialogDismissListener(
                    8, this
                )
            )
            .setNegativeButton(2132017538, null as DialogInterface.OnClickListener?)
        return builder.create()
    }
}
