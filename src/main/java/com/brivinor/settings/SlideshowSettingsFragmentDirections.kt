/*
 * Gives code on the slideshow settings screen the app-wide navigation actions. Each companion
 * function forwards to the VaultNavDirectionsHolder method of the same name, and adds no arguments
 * or logic.
 */
package com.brivinor.settings

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * Cannot be instantiated, so the companion functions are the only entry points. They match
 * OnlineBackupSettingsFragmentDirections call for call.
 */
class SlideshowSettingsFragmentDirections private constructor() {
  companion object {
    /**
     * Because every function only delegates, the holder alone decides what each action targets and
     * carries.
     */
    fun actionGlobalHelpFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHelpFragment()

    fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()

    fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()

    fun actionGlobalSetPinNav(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSetPinNav()

    fun actionGlobalSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSettingsFragment()

    fun actionGlobalSetup(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSetup()

    fun actionGlobalSlideshowSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()

    fun actionGlobalStoragePermissionFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()

    fun actionGlobalSubscribeFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSubscribeFragment()

    fun actionGlobalSyncSetupFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()

    fun actionGlobalTrashFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalTrashFragment()

    fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()

    fun actionGlobalVaultsSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()
  }
}
