package app.dialog

import android.app.ProgressDialog
import android.util.Log

/**
 * Runs on the activity's UI thread for ProgressDialogManager: kind 0 shows the queued controller
 * in the shared progress dialog, kind 1 cancels the given dialog.
 */
class ProgressDialogAction(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as ProgressDialogController
                // The controller may have been dismissed while this was waiting on the queue.
                if (!controller.showing.get()) {
                    return
                }
                val dialog = ProgressDialogManager.getOrCreateProgressDialog() ?: return
                val text = controller.message
                dialog.setMessage(if (text.isEmpty()) controller.name else text)
                dialog.setCancelable(false)
                if (!dialog.isShowing) {
                    // The style can only change before the dialog is first shown.
                    dialog.setProgressStyle(if (controller.determinate) ProgressDialog.STYLE_HORIZONTAL else ProgressDialog.STYLE_SPINNER)
                    dialog.isIndeterminate = !controller.determinate
                }
                if (controller.determinate) {
                    dialog.max = controller.total.get()
                    dialog.progress = controller.progress.get()
                }
                try {
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to show dialog safely", e)
                }
            }
            else -> {
                val dialog = target as ProgressDialog
                try {
                    // Only a dialog still attached to a window can be cancelled.
                    if (dialog.isShowing && dialog.window?.decorView?.windowToken != null) {
                        dialog.cancel()
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to cancel dialog safely", e)
                }
            }
        }
    }
}
