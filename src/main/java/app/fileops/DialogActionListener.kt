/*
 * Dialog click listener whose behaviour is fixed by its action code: 0 and 1 cancel the dialog, 2
 * forwards the click to MistaggedItemsRecoveredDialog, and any other code only references
 * LoginActivity.Companion.
 */
package app.fileops

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import com.brivinor.dialog.MistaggedItemsRecoveredDialog
import com.brivinor.login.LoginActivity

class DialogActionListener(private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (action) {
            0, 1 -> {
                val dialog = dialogInterface as Dialog
                try {
                    // Cancels only while the dialog is showing and its decor view still has a
                    // window token, meaning it is attached to a window; any exception from these
                    // checks or from cancel is logged and swallowed.
                    if (dialog.isShowing) {
                        val windowToken = dialog.window?.decorView?.windowToken
                        if (windowToken != null) {
                            dialog.cancel()
                        }
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to cancel dialog safely", e)
                }
            }
            2 -> MistaggedItemsRecoveredDialog.onButtonClick(dialogInterface, which)
            else -> LoginActivity.Companion
        }
    }
}
