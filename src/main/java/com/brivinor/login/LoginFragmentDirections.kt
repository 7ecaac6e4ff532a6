/*
 * Lists the navigation directions available from the login screen. Two are local: one to the
 * albums screen with a collection id and one to the setup graph. The rest are global actions that
 * forward to VaultNavDirectionsHolder, so they match the same-named functions on
 * MediaPagerComposeFragmentDirections. Callers build a NavDirections here and hand it to the
 * navigation controller.
 */
package com.brivinor.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultNavDirectionsHolder
import directions.ActionLoginFragmentToAlbumsFragment

/**
 * The private constructor leaves the class as a namespace for its companion functions only.
 */
class LoginFragmentDirections private constructor() {
  companion object {
    /**
     * Callers that omit the id get -1. LoginFragment passes 0 explicitly.
     */
    fun actionLoginFragmentToAlbumsFragment(collectionId: Int = -1): NavDirections =
        ActionLoginFragmentToAlbumsFragment(collectionId)

    /**
     * ActionOnlyNavDirections carries just the action id, with no arguments.
     */
    fun actionLoginFragmentToSetUpNav(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_setUpNav)

    /**
     * From here down, each function returns whatever the holder builds, so any change to a global
     * action belongs in VaultNavDirectionsHolder.
     */
    fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()

    fun actionGlobalSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSettingsFragment()

    fun actionGlobalVaultsSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()

    fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()

    fun actionGlobalSyncSetupFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()

    fun actionGlobalSlideshowSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()

    fun actionGlobalTrashFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalTrashFragment()

    fun actionGlobalHelpFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHelpFragment()

    fun actionGlobalSetup(): NavDirections = VaultNavDirectionsHolder.actionGlobalSetup()

    fun actionGlobalStoragePermissionFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()

    fun actionGlobalSubscribeFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSubscribeFragment()

    fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()

    fun actionGlobalSetPinNav(): NavDirections = VaultNavDirectionsHolder.actionGlobalSetPinNav()
  }
}
