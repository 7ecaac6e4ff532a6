/*
 * Gives the folder screen its global navigation actions. Each function returns what the
 * VaultNavDirectionsHolder function of the same name returns, so these destinations are reached
 * the same way from every screen whose directions class forwards to that holder.
 */
package com.brivinor.brarara

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor leaves the companion as the only way in. Unlike
 * HiddenFilesViewerFragmentDirections, this class adds no action of its own and lists only the
 * thirteen shared global actions.
 */
class BraraRaFragmentDirections private constructor() {
  companion object {
    fun actionGlobalSubscribeFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSubscribeFragment()
    fun actionGlobalStoragePermissionFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()
    fun actionGlobalSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSettingsFragment()
    fun actionGlobalSyncSetupFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()
    fun actionGlobalSetPinNav(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSetPinNav()
    fun actionGlobalSlideshowSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()
    fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()
    fun actionGlobalTrashFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalTrashFragment()
    fun actionGlobalSetup(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSetup()
    fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()
    fun actionGlobalVaultsSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()
    fun actionGlobalHelpFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHelpFragment()
    fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()
  }
}
