/*
 * Navigation actions for the unreachable-vault fragment. Each function takes no arguments and
 * returns the NavDirections built by the VaultNavDirectionsHolder function of the same name. The
 * destinations include help, hidden files, online backup, PIN setup, settings, setup, slideshow,
 * storage permission, subscribe, sync setup, trash, vault settings and this fragment itself. No
 * state is kept here, so call order does not matter.
 */
package com.brivinor.dialog

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

class UnreachableVaultBottomSheetDialogFragmentDirections {
    companion object {
        @JvmStatic
        fun actionGlobalHelpFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalHelpFragment()
        }

        @JvmStatic
        fun actionGlobalHiddenFilesViewerFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalHiddenFilesViewerFragment()
        }

        @JvmStatic
        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalOnlineBackupSettingsFragment()
        }

        @JvmStatic
        fun actionGlobalSetPinNav(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSetPinNav()
        }

        @JvmStatic
        fun actionGlobalSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSettingsFragment()
        }

        @JvmStatic
        fun actionGlobalSetup(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSetup()
        }

        @JvmStatic
        fun actionGlobalSlideshowSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalSlideshowSettingsFragment()
        }

        @JvmStatic
        fun actionGlobalStoragePermissionFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalStoragePermissionFragment()
        }

        @JvmStatic
        fun actionGlobalSubscribeFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSubscribeFragment()
        }

        @JvmStatic
        fun actionGlobalSyncSetupFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()
        }

        @JvmStatic
        fun actionGlobalTrashFragment(): NavDirections {
            return VaultNavDirectionsHolder.actionGlobalTrashFragment()
        }

        @JvmStatic
        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalUnreachableVaultBottomSheetDialogFragment()
        }

        @JvmStatic
        fun actionGlobalVaultsSettingsFragment(): NavDirections {
            return VaultNavDirectionsHolder
                .actionGlobalVaultsSettingsFragment()
        }
    }
}
