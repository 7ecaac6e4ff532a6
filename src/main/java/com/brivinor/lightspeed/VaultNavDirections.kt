/*
 * Builds argument-less global navigation actions, one function per destination, each wrapping an
 * action id in ActionOnlyNavDirections. That class carries an empty argument bundle, so a
 * destination reached this way gets no arguments from these objects. The private constructor
 * leaves the companion functions as the only entry point.
 */
package com.brivinor.lightspeed

import androidx.navigation.NavDirections
import androidx.navigation.ActionOnlyNavDirections

class VaultNavDirections private constructor() {
    companion object {
        /**
         * Each call constructs a new directions object; none is cached between calls.
         */
        fun actionGlobalHelpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_helpFragment)

        fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_hiddenFilesViewerFragment)

        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_onlineBackupSettingsFragment)

        fun actionGlobalSetPinNav(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_setPinNav)

        fun actionGlobalSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_settingsFragment)

        fun actionGlobalSetup(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_setup)

        fun actionGlobalSlideshowSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_slideshowSettingsFragment)

        fun actionGlobalStoragePermissionFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_storagePermissionFragment)

        fun actionGlobalSubscribeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_subscribeFragment)

        fun actionGlobalSyncSetupFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_syncSetupFragment)

        fun actionGlobalTrashFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_trashFragment)

        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_unreachableVaultBottomSheetDialogFragment)

        fun actionGlobalVaultsSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_vaultsSettingsFragment)
    }
}
