/*
 * Supplies the app-wide navigation actions to code on the online backup settings screen. Every
 * function in the companion object returns whatever NavDirections VaultNavDirectionsHolder builds
 * for the action of the same name, and adds no arguments and no checks of its own. Changing a
 * destination therefore means changing the holder, not this class.
 */
package com.brivinor.settings

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * The private constructor means no instance can be created, so the companion functions are the
 * only way to use this class.
 */
class OnlineBackupSettingsFragmentDirections private constructor() {
  companion object {
    /**
     * Each function mirrors one holder method. SlideshowSettingsFragmentDirections forwards to the
     * same holder methods, so both classes yield whatever the holder builds for each name.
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
