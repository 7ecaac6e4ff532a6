/*
 * Handles the positive button of several settings dialogs, with kind selecting the action and
 * target and extra cast to the types that action needs. Each branch reads its inputs from those
 * two values, writes results into settings or the activity, and bumps the sync version where its
 * data syncs. A target or extra that doesn't fit the kind fails its cast at click time.
 */
package app.hilt.fragments

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.dialog.FileListDialog
import app.doors.DoorComponentManager
import com.brivinor.di.storage.StorageProvider
import com.brivinor.storage.DataSource
import app.vaultlist.VaultEntry
import app.viewmodel.DialogUtils
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.settings.AboutSettingsFragment
import com.brivinor.settings.MediaSettingsFragment
import com.brivinor.settings.SlideshowSettingsFragment
import com.brivinor.settings.VaultsSettingsFragment
import java.io.File

class SettingsDialogClickListener(
    private val kind: Int,
    private val target: Any,
    private val extra: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 ->
                AboutSettingsFragment.onWriteEmailClicked(
                    target as EditText,
                    extra as Context,
                    dialog,
                    which,
                )

            1 -> {
                val seekBar = target as SeekBar
                val slideshowFragment = extra as SlideshowSettingsFragment
                val speed = seekBar.progress + 1 // Add min value back
                val slideshowPrefs = (slideshowFragment.settings as AppSettings)
                slideshowPrefs.saveInt(speed, "slideshow_speed")
                // The sync version is bumped after the write, then the summary shows the saved
                // speed. For example, progress 9 saves and shows 10.
                slideshowPrefs.bumpSyncVersion()
                slideshowFragment.updateSpeedSummary(speed)
            }

            3 -> {
                val doorManager = target as DoorComponentManager
                val fragment = extra as Fragment
                doorManager.applyDoorState(true)
                // The host activity is finished right after the state change; requireActivity
                // throws if the fragment is detached.
                fragment.requireActivity().finish()
            }

            2 -> {
                val nameInput = target as EditText
                val fragment = extra as VaultsSettingsFragment
                val name = nameInput.text.toString()
                // A null result means the name passed. Any other value is the message shown to the
                // user.
                val error = fragment.validateVaultName(name)
                if (error == null) {
                    // Persist a new vault entry
                    val vaultsArray = fragment.adapter.vaults
                    // Find available id
                    var vaultId = 1
                    // Takes the lowest free id counting up from 1. With ids 1, 2 and 4 in use, the
                    // new vault gets 3.
                    while (vaultsArray.get(vaultId) != null) vaultId++
                    vaultsArray.put(vaultId, VaultEntry(vaultId, name))
                    // Save to settings as id/value records separated by blank lines
                    val settings = fragment.settings as AppSettings
                    val builder = StringBuilder()
                    // Every entry is rewritten, not just the new one, in index order. Ids 1 and 3
                    // give 1, a newline, that entry's password value and a blank line, then the
                    // same for 3.
                    for (i in 0 until vaultsArray.size()) {
                        val id = vaultsArray.keyAt(i)
                        val ve = vaultsArray.valueAt(i) as VaultEntry
                        builder.append(id).append("\n").append(ve.password).append("\n\n")
                    }
                    settings.saveString("vaults", builder.toString())
                    settings.bumpSyncVersion()
                    // The adapter is notified after saving so the list redraws with the new entry.
                    fragment.adapter.notifyDataSetChanged()
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.toast_vault_added_direct,
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    // On a rejected name the dialog is closed, a fresh add dialog opens, and the
                    // error shows in a long toast.
                    DialogUtils.dismissDialog(dialog)
                    fragment.showAddVaultDialog() // Reopen dialog
                    Toast.makeText(fragment.requireContext(), error, Toast.LENGTH_LONG).show()
                }
            }

            else -> {
                val dir = target as File
                val fragment = extra as FileListDialog
                val vault = File(dir, "Documents/Vaulty")
                // The folder is created through the fragment's lazily fetched storage provider
                // before its path is saved. A dir of /a gives /a/Documents/Vaulty.
                DataSource.createDirectory(vault, fragment.getStorageLazy.value as StorageProvider).ensureDirectory()
                val path = vault.path
                fragment.settings.saveString("vault_location", path)
                // This is the same guarded dismissal as elsewhere: only while showing and
                // attached, with any failure logged.
                val alertDialog = fragment.dialog
                if (alertDialog != null) {
                    try {
                        if (alertDialog.isShowing) {
                            // Only dismiss while the dialog is still attached to a window
                            if (alertDialog.window?.decorView?.windowToken != null) {
                                alertDialog.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                    }
                }
                // Runs after the dialog is dismissed, with the activity that the dialog was built on.
                MediaSettingsFragment.scan(fragment.hostActivity, fragment.settings)
            }
        }
    }
}
