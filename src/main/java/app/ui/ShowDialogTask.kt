package app.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Kind 20: shows the dialog of builder unless the activity is finishing (posted to the UI thread).
 */
class ShowDialogTask(val kind: Int, private val activity: Activity, private val builder: AlertDialog.Builder) : Runnable {
    override fun run() {
        if (!activity.isFinishing) {
            builder.show()
        }
    }
}
