package app.dialog

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.dialog.UnreachableVaultBottomSheetDialogFragment
import com.brivinor.lightspeed.R

class UnreachableVaultClickListener(
    val fragment: UnreachableVaultBottomSheetDialogFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Action 0 opens the vaults screen, where the vault gets a password the login can type. Any
        // action other than 0 or 1 also saves the setting before navigating.
        when (action) {
            0 -> NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_UnreachableVaultBottomSheetDialogFragment_to_StorageLocationFragment, null, null)
            1 -> NavHostFragment.findNavController(fragment).popBackStack()
            else -> {
                val settings = fragment.settings as AppSettings
                // Turns off notify_of_abandoned_vaults before leaving the sheet.
                settings.saveBoolean("notify_of_abandoned_vaults", false)
                NavHostFragment.findNavController(fragment).popBackStack()
            }
        }
    }
}
