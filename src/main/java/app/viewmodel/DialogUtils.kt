package app.viewmodel

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log

object DialogUtils {
    /**
     * Dismisses the dialog only while it shows in a window; a failure is logged, not thrown.
     */
    @JvmStatic
    fun dismissDialog(dialog: DialogInterface?) {
        try {
            if (dialog is Dialog) {
                if (dialog.isShowing && dialog.window?.decorView?.windowToken != null) {
                    dialog.dismiss()
                }
            } else {
                dialog?.dismiss()
            }
        } catch (e: Exception) {
            Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
        }
    }
}
