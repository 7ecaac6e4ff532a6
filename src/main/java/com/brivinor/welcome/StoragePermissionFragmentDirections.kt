/*
 * Exposes the app-wide global navigation actions under this fragment's directions class. Every
 * function forwards to the matching method on VaultNavDirectionsHolder.vaultNavDirections, reading
 * that holder on each call. The result is therefore whatever the shared object returns at that
 * moment.
 */
package com.brivinor.welcome

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor means callers use only the companion functions, either from Kotlin or,
 * through JvmStatic, as static methods from Java.
 */
class StoragePermissionFragmentDirections private constructor() {
    companion object {
        @JvmStatic
        fun actionGlobalHelpFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHelpFragment()

        @JvmStatic
        fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHiddenFilesViewerFragment()

        @JvmStatic
        fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalOnlineBackupSettingsFragment()

        @JvmStatic
        fun actionGlobalSetPinNav(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetPinNav()

        @JvmStatic
        fun actionGlobalSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSettingsFragment()

        /**
         * Uses the same forwarding pattern as the other functions; no arguments are added here, so
         * any defaults come from the shared object.
         */
        @JvmStatic
        fun actionGlobalSetup(): NavDirections = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetup()

        @JvmStatic
        fun actionGlobalSlideshowSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSlideshowSettingsFragment()

        /**
         * Includes the global action that leads back to this same storage permission screen.
         */
        @JvmStatic
        fun actionGlobalStoragePermissionFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalStoragePermissionFragment()

        @JvmStatic
        fun actionGlobalSubscribeFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSubscribeFragment()

        @JvmStatic
        fun actionGlobalSyncSetupFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSyncSetupFragment()

        @JvmStatic
        fun actionGlobalTrashFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalTrashFragment()

        @JvmStatic
        fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalUnreachableVaultBottomSheetDialogFragment()

        /**
         * Last of the forwarded global actions; adding a new one means adding the method on the
         * shared object and a forwarder here.
         */
        @JvmStatic
        fun actionGlobalVaultsSettingsFragment(): NavDirections =
            VaultNavDirectionsHolder.vaultNavDirections.actionGlobalVaultsSettingsFragment()
    }
}
