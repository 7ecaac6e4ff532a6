/*
 * Gives callers the vault graph's global actions. Each function returns the NavDirections from the
 * same-named function on VaultNavDirectionsHolder and holds no state of its own.
 */
package com.brivinor.store.sales

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor prevents instances, so only the companion functions can be used.
 */
class SubscribeFragmentDirections private constructor() {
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

        /**
         * Like every function here, this one calls the holder again on each use rather than
         * caching the result.
         */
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

        /**
         * This action leads back to this same subscribe screen and can be taken from anywhere in
         * the graph.
         */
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

        /**
         * A caller passes the returned NavDirections to a NavController to navigate.
         */
        fun actionGlobalVaultsSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()
        }
    }
}
