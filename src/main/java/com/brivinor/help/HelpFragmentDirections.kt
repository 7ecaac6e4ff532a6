/*
 * Gives the help screen its global navigation actions. Each one forwards to the
 * VaultNavDirectionsHolder function of the same name, so these destinations resolve the same way
 * as from the other screens' directions classes.
 */
package com.brivinor.help

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor leaves the companion as the only way in. The class adds no action of its
 * own and lists only the thirteen shared global actions.
 */
class HelpFragmentDirections private constructor() {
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
