/*
 * Gives the app-wide global navigation actions a home under this fragment's name. Each companion
 * function forwards to the same-named function on VaultNavDirectionsHolder.vaultNavDirections and
 * returns its NavDirections unchanged. Callers pass the result, such as
 * actionGlobalSubscribeFragment(), to a NavController's navigate.
 */
package com.brivinor.settings

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor blocks instances, so everything is reached through the companion object.
 */
class VaultsSettingsFragmentDirections private constructor() {

    companion object {
        /**
         * Each expression body reads the holder's property on every call, so the directions
         * returned always come from whatever object vaultNavDirections holds at that moment.
         */
        public fun actionGlobalHelpFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHelpFragment()

        public fun actionGlobalHiddenFilesViewerFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHiddenFilesViewerFragment()

        public fun actionGlobalOnlineBackupSettingsFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalOnlineBackupSettingsFragment()

        public fun actionGlobalSetPinNav(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetPinNav()

        public fun actionGlobalSettingsFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSettingsFragment()

        public fun actionGlobalSetup(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetup()

        public fun actionGlobalSlideshowSettingsFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSlideshowSettingsFragment()

        public fun actionGlobalStoragePermissionFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalStoragePermissionFragment()

        public fun actionGlobalSubscribeFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSubscribeFragment()

        public fun actionGlobalSyncSetupFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSyncSetupFragment()

        public fun actionGlobalTrashFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalTrashFragment()

        public fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalUnreachableVaultBottomSheetDialogFragment()

        /**
         * Like the other functions, this global action is resolved through the holder on each
         * call, and it leads to the vault settings screen itself.
         */
        public fun actionGlobalVaultsSettingsFragment(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalVaultsSettingsFragment()
    }
}
