package com.brivinor.trash.dialog

import android.content.Context
import dialogs.DialogBuilder

class TrashDeleteConfirmDialog private constructor() {
  companion object {
    /**
     * The count both chooses the plural form and fills the message. onConfirm runs only on the
     * positive button; the negative button just dismisses.
     */
    fun showDeleteConfirmDialog(
    context: Context,
    itemsToDelete: Int,
    onConfirm: () -> Unit
  ) {
      val resources = context.resources
      val builder = DialogBuilder(context).setTitle(resources.getString(2132017998))
      builder.params.message =
          resources.getQuantityString(2131886098, itemsToDelete, itemsToDelete)
      builder.setNegativeButton(resources.getString(2132017233))
      builder.setPositiveButton(resources.getString(2132017305)) { _, _ -> onConfirm() }
      builder.show()
    }
  }
}
