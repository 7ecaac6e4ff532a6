/*
 * Exposes the global navigation actions reachable from the sync-setup screen as companion
 * functions. Each one returns the NavDirections built by the same-named function on
 * VaultNavDirectionsHolder. Nothing is computed or stored here, and every call just delegates, so
 * callers pass the result to a NavController's navigate without creating an instance.
 */
package com.brivinor.syncsetup

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

class SyncSetupFragmentDirections {
    /**
     * Each function forwards by name, so removing or renaming an action on
     * VaultNavDirectionsHolder breaks compilation here until the matching function is changed.
     */
    companion object {
        fun actionGlobalHelpFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalHelpFragment()
        }

        fun actionGlobalHiddenFilesViewerFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()
        }

        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()
        }

        fun actionGlobalSetPinNav(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSetPinNav()
        }

        fun actionGlobalSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSettingsFragment()
        }

        fun actionGlobalSetup(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSetup()
        }

        fun actionGlobalSlideshowSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()
        }

        fun actionGlobalStoragePermissionFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()
        }

        fun actionGlobalSubscribeFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSubscribeFragment()
        }

        fun actionGlobalSyncSetupFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()
        }

        fun actionGlobalTrashFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalTrashFragment()
        }

        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()
        }

        fun actionGlobalVaultsSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()
        }
    }
}
