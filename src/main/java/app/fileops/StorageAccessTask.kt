/*
 * Runnable that sets up storage write access. In mode 0 it checks write permission, and when
 * CompatFlags.isCompatEnabled it asks for scoped access to the first non-primary volume through
 * ActivityResultRequest; otherwise it posts a mode 1 task to the UI thread. Any other mode shows
 * the setup dialog, whose positive and neutral buttons go to StorageDialogListener modes 0 and 1.
 */
package app.fileops

import android.content.ActivityNotFoundException
import android.os.storage.StorageManager
import androidx.appcompat.app.AlertDialog
import app.activityresult.ActivityRequestType
import app.base.BaseActivity
import app.compat.CompatFlags
import com.brivinor.R.string

class StorageAccessTask(private val activity: BaseActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                if (CompatFlags.isCompatEnabled) {
                    if (StorageAccessUtils.needsWritePermission(activity)) {
                        // "storage" is the value of Context.STORAGE_SERVICE.
                        val manager = activity.getSystemService("storage") as StorageManager
                        val volumes = manager.storageVolumes
                        val primaryStorageVolume = manager.primaryStorageVolume
                        // Removing the primary volume leaves only secondary volumes; with none
                        // left, nothing is requested.
                        volumes.remove(primaryStorageVolume)
                        if (volumes.size > 0) {
                            val volume = volumes[0]
                            // A null directory name asks for access to the whole volume.
                            val intent = volume.createAccessIntent(null)
                            // Launched only while the activity is resumed; an
                            // ActivityNotFoundException from starting the intent is ignored.
                            if (intent != null && activity.resumed.get()) {
                                try {
                                    ActivityResultRequest(activity, intent, ActivityRequestType.SCOPED_DIRECTORY_ACCESS, 0)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        }
                    }
                } else if (StorageAccessUtils.needsWritePermission(activity)) {
                    // The dialog is built on the UI thread by a new task in mode 1.
                    activity.runOnUiThread(StorageAccessTask(activity, 1))
                }
            }
            else -> {
                // No dialog is shown for a finishing activity, whose window may already be gone.
                if (!activity.isFinishing) {
                    AlertDialog.Builder(activity).setTitle(string.storage_access_setup_title).setMessage(string.storage_access_setup_message).setPositiveButton(string.storage_access_setup_button, StorageDialogListener(activity, 0)).setNeutralButton(string.button_learn_more, StorageDialogListener(activity, 1)).setNegativeButton(string.button_cancel, null).show()
                }
            }
        }
    }
}
