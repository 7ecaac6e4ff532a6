/*
 * Builds and shows a delete confirmation dialog whose message is a quantity string for the number
 * of items. The negative button only dismisses the dialog, and the positive button goes through
 * TrashDeleteClickListener kind 0 to run onConfirm.
 */
package com.brivinor.trash.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.trash.TrashDeleteClickListener

class TrashDeleteConfirmDialog private constructor() {
  companion object {
    fun showDeleteConfirmDialog(
    context: Context,
    itemsToDelete: Int,
    onConfirm: () -> Unit
  ) {
      val resources = context.resources
      val builder = AlertDialog.Builder(context).setTitle(resources.getString(2132017998))
      // itemsToDelete is passed twice: once to pick the plural form and once as the format
      // argument, so 1 and 3 get different wording.
      builder.setMessage(
          resources.getQuantityString(2131886098, itemsToDelete, itemsToDelete))
      builder.setNegativeButton(resources.getString(2132017233), null)
      builder.setPositiveButton(resources.getString(2132017305), TrashDeleteClickListener(0, onConfirm))
      builder.show()
    }

    /**
     * The positive button of the confirmation (TrashDeleteClickListener kind 0).
     */
    @JvmStatic
    fun onDeleteConfirmed(onConfirm: () -> Unit, dialog: DialogInterface, which: Int) {
      // The dialog and which arguments are ignored, and only the callback runs.
      onConfirm()
    }
  }
}
