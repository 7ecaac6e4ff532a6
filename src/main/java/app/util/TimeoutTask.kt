package app.util

import app.dialog.ProgressDialogController
import java.util.TimerTask

/**
 * Timer task of a progress dialog; kind 1 fires when the dialog got no progress for its timeout
 * and dismisses it, so a stalled operation does not keep the screen blocked.
 */
class TimeoutTask(val kind: Int, val target: Any) : TimerTask() {
    override fun run() {
        when (kind) {
            else -> (target as ProgressDialogController).dismiss()
        }
    }
}
