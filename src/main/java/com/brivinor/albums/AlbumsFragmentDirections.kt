/*
 * Builds the NavDirections this screen navigates with. Global actions are forwarded to
 * VaultNavDirections, and the screen's own actions are ActionOnlyNavDirections that each wrap a
 * single action id. Only the companion functions can be used, because the private constructor
 * stops instances from being created.
 */
package com.brivinor.albums

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.R
import com.brivinor.lightspeed.VaultNavDirections

class AlbumsFragmentDirections private constructor() {
    companion object {
        /**
         * Global actions delegate to VaultNavDirections so every screen resolves the same
         * destinations.
         */
        fun actionGlobalSetup() : NavDirections = VaultNavDirections.actionGlobalSetup()

        fun actionGlobalVaultsSettingsFragment() : NavDirections = VaultNavDirections.actionGlobalVaultsSettingsFragment()

        fun actionGlobalTrashFragment() : NavDirections = VaultNavDirections.actionGlobalTrashFragment()

        fun actionGlobalHelpFragment() : NavDirections = VaultNavDirections.actionGlobalHelpFragment()

        fun actionGlobalHiddenFilesViewerFragment() : NavDirections = VaultNavDirections.actionGlobalHiddenFilesViewerFragment()

        fun actionGlobalSlideshowSettingsFragment() : NavDirections =
            VaultNavDirections.actionGlobalSlideshowSettingsFragment()

        fun actionGlobalOnlineBackupSettingsFragment() : NavDirections =
            VaultNavDirections.actionGlobalOnlineBackupSettingsFragment()

        fun actionGlobalSyncSetupFragment() : NavDirections =
            VaultNavDirections.actionGlobalSyncSetupFragment()

        fun actionGlobalStoragePermissionFragment() : NavDirections =
            VaultNavDirections.actionGlobalStoragePermissionFragment()

        fun actionGlobalSubscribeFragment() : NavDirections =
            VaultNavDirections.actionGlobalSubscribeFragment()

        fun actionGlobalSettingsFragment() : NavDirections =
            VaultNavDirections.actionGlobalSettingsFragment()

        fun actionGlobalSetPinNav() : NavDirections = VaultNavDirections.actionGlobalSetPinNav()

        fun actionGlobalUnreachableVaultBottomSheetDialogFragment() : NavDirections =
            VaultNavDirections.actionGlobalUnreachableVaultBottomSheetDialogFragment()

        /**
         * These carry only an action id and an empty argument bundle, so the target screen gets no
         * arguments from them.
         */
        fun actionAlbumsFragmentToActionCenterFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_action_center_fragment)

        fun actionAlbumsFragmentToDiscordFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_discordFragment)

        /**
         * AlbumsFragment keeps this action as albumViewerAction, which subclasses may override.
         */
        fun actionAlbumsFragmentToAlbumViewerFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_albumViewerFragment)

        /**
         * Like the three above, this builds a new ActionOnlyNavDirections on every call.
         */
        fun actionAlbumsFragmentToGalleryNav() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_galleryNav)
    }
}
