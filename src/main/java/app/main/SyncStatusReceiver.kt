/*
 * Turns sync status broadcasts into UI changes. The code i1 picks the action, and l and l1 carry
 * the numbers passed to the strings and dialogs. Codes 0, 1, 2, 5 and 6 change the toolbar
 * subtitle only when startsOnHome is true. Codes 3 and 4 open a dialog unless the activity is
 * finishing, and any other code does nothing.
 */
package app.main

import com.velrenix.SyncStatusBroadcastReceiver
import com.brivinor.dialog.NoSpaceInCloudDialogFragment
import com.brivinor.dialog.NoSpaceOnDeviceDialogFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.main.MainActivity
import com.brivinor.main.VaultToolbar

internal class SyncStatusReceiver(
    private val activity: MainActivity,
) : SyncStatusBroadcastReceiver() {
    override fun displayUpdate(i1: Int, l: Long, l1: Long) {
        val mainActivity = activity
        when (i1) {
            0 -> {
                // The sync time is saved whether or not the toolbar is updated.
                val currentTimeMillis = System.currentTimeMillis()
                (mainActivity.settings as AppSettings).saveLong(currentTimeMillis, "last_sync")
                if (mainActivity.startsOnHome) {
                    (mainActivity.views.toolbar as VaultToolbar).setSubtitle(null)
                }
            }
            1 -> {
                if (mainActivity.startsOnHome) {
                    (mainActivity.views.toolbar as VaultToolbar).setSubtitle(mainActivity.getResources().getQuantityString(2131886099, l.toInt(), l1, l))
                }
            }
            2 -> {
                if (mainActivity.startsOnHome) {
                    (mainActivity.views.toolbar as VaultToolbar).setSubtitle(mainActivity.getResources().getQuantityString(2131886085, l.toInt(), l1, l))
                }
            }
            3 -> {
                if (!mainActivity.isFinishing()) {
                    // An IllegalStateException from the fragment manager, such as one thrown after
                    // state is saved, is ignored, so the dialog is skipped.
                    try {
                        val supportFragmentManager = mainActivity.getSupportFragmentManager()
                        NoSpaceInCloudDialogFragment.Companion.showOnce(supportFragmentManager, l.toInt(), l1)
                    } catch (e: IllegalStateException) {
                    }
                }
            }
            4 -> {
                if (!mainActivity.isFinishing()) {
                    try {
                        // Same handling as code 3, but a new dialog is built and shown on every
                        // broadcast with this code.
                        val dialogFragment = NoSpaceOnDeviceDialogFragment.Companion.newInstance(l.toInt())
                        val supportFragmentManager = mainActivity.getSupportFragmentManager()
                        dialogFragment.show(supportFragmentManager, null)
                    } catch (e: IllegalStateException) {
                    }
                }
            }
            5 -> {
                if (mainActivity.startsOnHome) {
                    (mainActivity.views.toolbar as VaultToolbar).setSubtitle(mainActivity.getString(2132017967))
                }
            }
            // Clears the subtitle like code 0 but records no sync time.
            6 -> {
                if (mainActivity.startsOnHome) {
                    (mainActivity.views.toolbar as VaultToolbar).setSubtitle(null)
                }
            }
        }
    }
}
