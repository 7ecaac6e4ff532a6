/*
 * Handles the storage setup dialog buttons: mode 0 launches the system folder picker through
 * ActivityResultRequest with requestCode 1, and any other mode shows the guide video overlay.
 */
package app.fileops

import android.content.DialogInterface
import android.content.Intent
import app.activityresult.ActivityRequestType
import app.base.BaseActivity

class StorageDialogListener(private val activity: BaseActivity, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                ActivityResultRequest(
                    activity, intent, ActivityRequestType.STORAGE_ACCESS_FRAMEWORK,
                    1
                )
            }

            else -> VideoOverlayView(activity)


        }
    }
}
