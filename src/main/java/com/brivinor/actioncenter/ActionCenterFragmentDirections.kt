/*
 * Exposes the global navigation actions reachable from the action center as no-argument functions
 * returning NavDirections, each delegating to the same-named function on VaultNavDirectionsHolder.
 * Callers pass the result to a NavController to navigate, and no navigation state is kept here.
 */
package com.brivinor.actioncenter

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * Has no instance state; adding a destination here means forwarding to a matching
 * VaultNavDirectionsHolder function.
 */
class ActionCenterFragmentDirections {
    /**
     * Companion members are called on the class name, with no instance needed.
     */
    companion object {
        fun actionGlobalHelpFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalHelpFragment()

        fun actionGlobalHiddenFilesViewerFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()

        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()

        fun actionGlobalSetPinNav(): NavDirections = VaultNavDirectionsHolder.actionGlobalSetPinNav()
        fun actionGlobalSettingsFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalSettingsFragment()
        fun actionGlobalSetup(): NavDirections = VaultNavDirectionsHolder.actionGlobalSetup()
        fun actionGlobalSlideshowSettingsFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()
        fun actionGlobalStoragePermissionFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()
        fun actionGlobalSubscribeFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalSubscribeFragment()
        fun actionGlobalSyncSetupFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()
        fun actionGlobalTrashFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalTrashFragment()
        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()
        fun actionGlobalVaultsSettingsFragment(): NavDirections = VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()
    }
}
