/*
 * Gives the hidden-files screen its navigation actions. Thirteen are global and forward to the
 * VaultNavDirectionsHolder functions of the same name. One action is its own, leading into the
 * folder screen.
 */
package com.brivinor.brarara

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.R
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor leaves the companion functions as the only way to get these directions.
 */
class HiddenFilesViewerFragmentDirections private constructor() {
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
    /**
     * This is the only action local to this screen. ActionOnlyNavDirections carries just the
     * action id and no arguments, so the folder to open does not travel through the directions. It
     * travels through the view model, which onRowClick in HiddenFilesViewerFragment sets before
     * navigating.
     */
    fun actionHiddenFilesViewerFragmentToBraraRaFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_hiddenFilesViewerFragment_to_braraRaFragment)
  }
}
