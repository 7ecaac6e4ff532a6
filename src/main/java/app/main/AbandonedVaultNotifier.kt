/*
 * Opens the unreachable-vault screen through the nav controller only when the
 * notify_of_abandoned_vaults preference is on (default true), the current collection is ready, the
 * first-run wizard is not active, and the dialog's companion finds an unreachable vault in
 * vaultsById.
 */
package app.main

import android.util.SparseArray
import com.brivinor.dialog.UnreachableVaultBottomSheetDialogFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.main.MainActivity
import app.vaultlist.VaultEntry

internal class AbandonedVaultNotifier(
    private val activity: MainActivity,
    private val vaultsById: SparseArray<*>,
) {
    fun run() {
        if ((activity.settings as AppSettings).prefs().getBoolean("notify_of_abandoned_vaults", true)) {
            // !! throws if the view model holds no current collection yet.
            val currentCollection = activity.viewModel.currentCollection.value!!
            if (currentCollection.isReady && !(activity.settings as AppSettings).isFirstRunWizard()) {
                if (UnreachableVaultBottomSheetDialogFragment.Companion.hasUnreachableVault(vaultsById as SparseArray<VaultEntry>, activity.settings)) {
                    activity.navController?.navigate(2131361881, null, null)
                }
            }
        }
    }
}
