/*
 * Provides the global navigation actions reachable from the trash screen. Every function forwards
 * to the object stored in VaultNavDirectionsHolder.vaultNavDirections, so what each one returns
 * depends on that holder's current value. The functions hold no state of their own and do not
 * change the holder.
 */
package com.brivinor.trash

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor stops instances from being created, so the functions are reached only
 * through the companion.
 */
open class TrashFragmentDirections private constructor() {
  companion object {
    /**
     * The holder is read on each call rather than captured once, so a later change to
     * vaultNavDirections takes effect on the next call.
     */
    fun actionGlobalHelpFragment(): NavDirections
         =VaultNavDirectionsHolder.vaultNavDirections.actionGlobalHelpFragment()

    fun actionGlobalHiddenFilesViewerFragment():
        NavDirections =
        VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalHiddenFilesViewerFragment()

    fun actionGlobalOnlineBackupSettingsFragment():
        NavDirections =
        VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalOnlineBackupSettingsFragment()

    fun actionGlobalSetPinNav(): NavDirections
        =
        com.brivinor.lightspeed.VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetPinNav()

    fun actionGlobalSettingsFragment(): NavDirections
        =
        com.brivinor.lightspeed.VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSettingsFragment()

    fun actionGlobalSetup(): NavDirections
        = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalSetup()

    fun actionGlobalSlideshowSettingsFragment(): NavDirections
        =VaultNavDirectionsHolder
        .vaultNavDirections
        .actionGlobalSlideshowSettingsFragment()

    fun actionGlobalStoragePermissionFragment(): NavDirections
        =VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalStoragePermissionFragment()

    fun actionGlobalSubscribeFragment(): NavDirections
        =VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalSubscribeFragment()

    fun actionGlobalSyncSetupFragment(): NavDirections
        =VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalSyncSetupFragment()

    /**
     * This returns the action back to this same trash destination, taken through the same shared
     * holder.
     */
    fun actionGlobalTrashFragment(): NavDirections
        = VaultNavDirectionsHolder.vaultNavDirections.actionGlobalTrashFragment()

    fun actionGlobalUnreachableVaultBottomSheetDialogFragment():
        NavDirections =
        VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalUnreachableVaultBottomSheetDialogFragment()

    fun actionGlobalVaultsSettingsFragment(): NavDirections
        =VaultNavDirectionsHolder
            .vaultNavDirections
            .actionGlobalVaultsSettingsFragment()
  }
}
