/*
 * Fetches the linked Google Drive account's free and total space for the online backup settings
 * and reports the outcome on the UI thread. Kind 0 checks connectivity, resolves the account and
 * queries Drive. It then posts a new instance with kind 1 or 2, a BackupSizeRunnable with the
 * figures, or a TaskRunnable with the exception. Kinds 1 and 2 only set the drive preference
 * summary.
 */
package app.hilt.fragments

import android.accounts.Account
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import app.tasks.TaskRunnable
import com.velrenix.drive.DriveHelper
import com.brivinor.lightspeed.R as appR
import com.brivinor.settings.OnlineBackupSettingsFragment

/**
 * Loads the Google Drive storage figures for OnlineBackupSettingsFragment (kind 0) and shows
 * the "network not available" (kind 1) or "loading failed" (other kinds) summary.
 */
class OnlineBackupRunnable(
    private val mFragment: OnlineBackupSettingsFragment,
    private val mKind: Int
) : Runnable {

    override fun run() {
        when (mKind) {
            0 -> {
                val fragment = mFragment
                try {
                    val cm = fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val network = cm.getActiveNetwork()
                    if (network == null) {
                        val activity = fragment.activity
                        // Every post first checks that the activity exists and the fragment is
                        // still added; otherwise the result is dropped.
                        if (activity != null && fragment.isAdded()) {
                            activity.runOnUiThread(OnlineBackupRunnable(fragment, 1))
                        }
                        return
                    }
                    val caps = cm.getNetworkCapabilities(network)
                    // The active network must offer internet and be validated; a connected but
                    // unvalidated network is treated like no network.
                    if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    ) {
                        val activity = fragment.activity
                        if (activity != null && fragment.isAdded()) {
                            activity.runOnUiThread(OnlineBackupRunnable(fragment, 1))
                        }
                        return
                    }

                    val accountHolder = fragment.driveAccountManager.getAccount()
                    var account: Account? = accountHolder?.getAccount()
                    // A missing account or account holder posts kind 2, which shows the
                    // loading-failed summary, not the network message.
                    if (account == null) {
                        val activity = fragment.activity
                        if (activity != null && fragment.isAdded()) {
                            activity.runOnUiThread(OnlineBackupRunnable(fragment, 2))
                        }
                        return
                    }

                    val drive = DriveHelper(fragment.requireContext(), account)
                    // Both Drive queries run before anything is posted, so a failure in either
                    // goes to the catch and no sizes appear.
                    val freeSpace = drive.getFreeSpace()
                    val totalSpace = drive.getTotalSpace()

                    val activity = fragment.activity
                    if (activity != null && fragment.isAdded()) {
                        activity.runOnUiThread(BackupSizeRunnable(fragment, totalSpace, freeSpace, account))
                    }
                } catch (ex: Exception) {
                    // Any exception, including requireContext on a detached fragment, is logged
                    // and handed to a TaskRunnable on the UI thread.
                    Log.e("OnlineBackupOptions", "Error getting Google Drive storage", ex)
                    val activity = fragment.activity
                    if (activity != null && fragment.isAdded()) {
                        activity.runOnUiThread(TaskRunnable(10, fragment, ex))
                    }
                }
            }
            1 -> {
                val fragment = mFragment
                // Checks isAdded again on the UI thread, since the fragment may have been removed
                // after posting and getString needs an attached fragment.
                if (fragment.isAdded()) {
                    val pref = fragment.drivePref
                    if (pref != null) {
                        pref.setSummary(fragment.getString(appR.string.sync_network_not_available))
                    }
                }
            }
            else -> {
                val fragment = mFragment
                if (fragment.isAdded()) {
                    val pref = fragment.drivePref
                    if (pref != null) {
                        pref.setSummary(fragment.getString(appR.string.online_backup_size_loading_failed))
                    }
                }
            }
        }
    }
}
