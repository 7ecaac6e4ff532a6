/*
 * Gives this fragment the app's global navigation actions. Each function takes no arguments and
 * returns whatever the shared VaultNavDirectionsHolder.vaultNavDirections object builds for the
 * same action name. The private constructor leaves the companion functions as the only entry
 * points.
 */
package com.brivinor.beta

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * This class builds no NavDirections itself, so the destination and any arguments come entirely
 * from the holder. An action added here needs a matching method on that object.
 */
class DiscordFragmentDirections private constructor() {

    companion object {

        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalOnlineBackupSettingsFragment()

        fun actionGlobalVaultsSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalVaultsSettingsFragment()

        fun actionGlobalSetPinNav(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetPinNav()

        fun actionGlobalSubscribeFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSubscribeFragment()

        /**
         * Like every function here, this reads the holder at each call rather than caching the
         * result.
         */
        fun actionGlobalTrashFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalTrashFragment()


        fun actionGlobalHelpFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHelpFragment()

        fun actionGlobalSlideshowSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSlideshowSettingsFragment()

        fun actionGlobalSetup(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetup()

        fun actionGlobalSyncSetupFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSyncSetupFragment()

        fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHiddenFilesViewerFragment()

        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalUnreachableVaultBottomSheetDialogFragment()

        fun actionGlobalStoragePermissionFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalStoragePermissionFragment()

        fun actionGlobalSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSettingsFragment()

    }
}
