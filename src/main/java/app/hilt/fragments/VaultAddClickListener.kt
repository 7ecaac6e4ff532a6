/*
 * Checks the typed name. If it is valid, the listener stores it under the vault id given at
 * construction, replacing any name already there, and refreshes the list. A rejected name closes
 * the dialog, reopens the rename dialog for the same id, and shows the error in a long toast.
 */
package app.hilt.fragments

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.viewmodel.DialogUtils
import com.brivinor.R
import com.brivinor.settings.VaultsSettingsFragment

class VaultAddClickListener(
    private val nameInput: EditText,
    private val fragment: VaultsSettingsFragment,
    private val vaultId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val name = nameInput.text.toString()
        val error = fragment.validateVaultName(name)
        val vaultId = vaultId
        if (error == null) {
            val vaults = fragment.settings.loadVaults()
            vaults.put(vaultId, name)
            fragment.settings.saveVaults(vaults)
            fragment.adapter.notifyDataSetChanged()
            Toast.makeText(fragment.requireContext(), R.string.toast_vault_added, 0).show()
        } else {
            DialogUtils.dismissDialog(dialog)
            fragment.showRenameDialog(vaultId)
            Toast.makeText(fragment.requireContext(), error, 1).show()
        }
    }
}
