package uihelpers

import android.content.DialogInterface

object DialogHelper {
    /**
     * Dismisses the dialog, ignoring the failure when its window is already gone.
     */
    fun dismissQuietly(dialog: DialogInterface?) {
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
