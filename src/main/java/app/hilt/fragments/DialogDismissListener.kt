/*
 * Routes a dialog button click to one action, chosen by the integer kind fixed at construction,
 * with target cast to the type that kind expects. One class serves many unrelated dialogs, so each
 * kind and target pair must match: a wrong target fails its cast with ClassCastException at click
 * time. Several kinds dismiss a dialog only while it is showing and still attached to a window,
 * and log a failure instead of throwing it. Unknown kinds run the target as a Runnable.
 */
package app.hilt.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.CountProgressAction
import app.dialog.BetaWelcomeDialog
import app.dialog.DialogBanner
import app.dialog.IconListDialog
import app.events.EventDispatcher.dispatchEvent
import com.brivinor.R
import com.brivinor.dialog.NoSpaceInCloudDialogFragment
import com.brivinor.dialog.NoSpaceOnDeviceDialogFragment
import com.brivinor.dialog.PermissionRequiredDialogFragment
import com.brivinor.settings.AboutSettingsFragment
import com.brivinor.syncsetup.SyncSetupFragment
import kotlinx.coroutines.launch

class DialogDismissListener(
    private val kind: Int,
    private val target: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            6 -> {
                val iconListDialog = target as IconListDialog
                // which is the clicked row index. The adapter's item at that row supplies count,
                // which picks the launch entry below. The adapter must be set, or !! throws.
                val dialogBanner = iconListDialog.adapter!!.getItem(which) as DialogBanner
                if (iconListDialog.binding != null) {
                    val launchIntent =
                        iconListDialog.binding!!.primary
                            .get(dialogBanner.count)
                    // Pinning the intent to the package of its resolved activity keeps both the
                    // broadcast and the activity start aimed at that one app.
                    launchIntent.intent
                        .setPackage(launchIntent.resolveInfo.activityInfo.packageName)

                    // The activity serves as the Context for both sends.
                    val context: Context = iconListDialog.binding!!.secondary as AppCompatActivity
                    context.sendBroadcast(launchIntent.intent)
                    // The same intent is first broadcast and then used to start an activity.
                    context.startActivity(launchIntent.intent)
                }
            }

            5 -> {
                val welcomeDialog = target as BetaWelcomeDialog
                // The event is sent before the dismissal attempt, so it is recorded even if
                // dismissing fails.
                dispatchEvent(welcomeDialog.analytics, "beta_dialog", "click", "close")
                try {
                    if (welcomeDialog.isShowing) {
                        // Only dismiss while the dialog is still attached to a window
                        if (welcomeDialog.window?.decorView?.windowToken != null) {
                            welcomeDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                }
            }

            7 -> {
                val s = target as androidx.work.impl.b_2
                // A null value skips the dismissal. Otherwise the same window-token guard as kind
                // 5 applies.
                val alertDialog = s.q as AlertDialog?
                if (alertDialog != null) {
                    try {
                        if (alertDialog.isShowing) {
                            if (alertDialog.window?.decorView?.windowToken != null) {
                                alertDialog.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                    }
                }
            }

            4 -> {
                val countProgressAction = target as CountProgressAction
                countProgressAction.invoke()
            }

            0 -> {
                val aboutSettingsFragment = target as AboutSettingsFragment
                try {
                    // viewLifecycleOwner throws when the fragment has no view. That case lands in
                    // the catch and shows the toast instead.
                    aboutSettingsFragment.viewLifecycleOwner.lifecycleScope.launch {
                        AdConsentResetTask(aboutSettingsFragment).reset()
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        aboutSettingsFragment.requireContext(),
                        R.string.message_google_play_install,
                        0,
                    ).show()
                }
                // The dialog is dismissed at once, without waiting for the reset coroutine.
                dialog.dismiss()
            }

            1 -> {
                val unvaultMountPickerDialog = target as UnvaultMountPickerDialog
                // The saved default mount is overwritten with an empty string before the dialog's
                // selected file is passed on.
                unvaultMountPickerDialog.settings.saveString("default_unvault_mount", "")
                unvaultMountPickerDialog.onFileSelected(unvaultMountPickerDialog.mSelectedFile)
            }

            3 -> {
                val syncSetupFragment = this.target as SyncSetupFragment
                // findNavController needs the fragment attached to a navigation host, so the pop
                // is skipped once the fragment has been removed.
                if (syncSetupFragment.isAdded()) {
                    syncSetupFragment.findNavController().popBackStack()
                }
            }

            8 -> {
                val noSpaceInCloudDialogFragment = target as NoSpaceInCloudDialogFragment
                val intent =
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.google.com/settings/storage/summary"),
                    )
                // Opens a VIEW intent on a fixed web page through the hosting activity.
                // requireActivity throws if the fragment is detached.
                noSpaceInCloudDialogFragment.requireActivity().startActivity(intent)
            }

            9 -> {
                val noSpaceOnDeviceDialogFragment = target as NoSpaceOnDeviceDialogFragment
                // Opens the system screen for internal storage settings.
                val intent2 = Intent("android.settings.INTERNAL_STORAGE_SETTINGS")
                noSpaceOnDeviceDialogFragment.requireActivity().startActivity(intent2)
            }

            10 -> {
                val permissionDialog = target as PermissionRequiredDialogFragment
                // The order is: open the app's details settings, dismiss this dialog, then finish
                // the host activity.
                PermissionRequiredDialogFragment.startInstalledAppDetailsActivity(
                    permissionDialog.activity as AppCompatActivity?,
                )
                permissionDialog.dismiss()
                permissionDialog.requireActivity().finish()
            }

            else -> {
                // Any other kind treats target as a Runnable and runs it on the click.
                val task = target as Runnable
                task.run()
            }
        }
    }
}
