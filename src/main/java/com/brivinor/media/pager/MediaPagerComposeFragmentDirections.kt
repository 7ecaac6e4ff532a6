/*
 * Lists the navigation directions available from the media pager. The one local action opens
 * slideshow settings. The rest are global actions that forward to VaultNavDirectionsHolder,
 * matching the same-named functions on LoginFragmentDirections. The private constructor leaves the
 * class as a namespace for these companion functions.
 */
package com.brivinor.media.pager

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultNavDirectionsHolder

public class MediaPagerComposeFragmentDirections private constructor() {
  public companion object {
    /**
     * Uses the same action id that MediaPagerComposeFragment.navigateToSlideshowSettings navigates
     * with. ActionOnlyNavDirections carries no arguments.
     */
    public fun actionMediaFragmentToSlideshowSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mediaFragment_to_slideshowSettingsFragment)

    /**
     * From here down, each function returns whatever the holder builds, so any change to a global
     * action belongs in VaultNavDirectionsHolder.
     */
    public fun actionGlobalHiddenFilesViewerFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()

    public fun actionGlobalSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSettingsFragment()

    public fun actionGlobalVaultsSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()

    public fun actionGlobalOnlineBackupSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()

    public fun actionGlobalSyncSetupFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()

    public fun actionGlobalSlideshowSettingsFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()

    public fun actionGlobalTrashFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalTrashFragment()

    public fun actionGlobalHelpFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalHelpFragment()

    public fun actionGlobalSetup(): NavDirections = VaultNavDirectionsHolder.actionGlobalSetup()

    public fun actionGlobalStoragePermissionFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()

    public fun actionGlobalSubscribeFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSubscribeFragment()

    public fun actionGlobalUnreachableVaultBottomSheetDialogFragment(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()

    public fun actionGlobalSetPinNav(): NavDirections =
        VaultNavDirectionsHolder.actionGlobalSetPinNav()
  }
}
