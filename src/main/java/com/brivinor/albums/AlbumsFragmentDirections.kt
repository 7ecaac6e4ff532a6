package com.brivinor.albums

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.R
import com.brivinor.lightspeed.VaultNavDirectionsHolder

/**
 * Not instantiable; only the companion factories are used.
 */
class AlbumsFragmentDirections private constructor() {
    companion object {
        /**
         * Global actions delegate to VaultNavDirectionsHolder so every screen resolves the same
         * destinations.
         */
        fun actionGlobalSetup() : NavDirections = VaultNavDirectionsHolder.actionGlobalSetup()

        fun actionGlobalVaultsSettingsFragment() : NavDirections = VaultNavDirectionsHolder.actionGlobalVaultsSettingsFragment()

        fun actionGlobalTrashFragment() : NavDirections = VaultNavDirectionsHolder.actionGlobalTrashFragment()

        fun actionGlobalHelpFragment() : NavDirections = VaultNavDirectionsHolder.actionGlobalHelpFragment()

        fun actionGlobalHiddenFilesViewerFragment() : NavDirections = VaultNavDirectionsHolder.actionGlobalHiddenFilesViewerFragment()

        fun actionGlobalSlideshowSettingsFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalSlideshowSettingsFragment()

        fun actionGlobalOnlineBackupSettingsFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalOnlineBackupSettingsFragment()

        fun actionGlobalSyncSetupFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalSyncSetupFragment()

        fun actionGlobalStoragePermissionFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalStoragePermissionFragment()

        fun actionGlobalSubscribeFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalSubscribeFragment()

        fun actionGlobalSettingsFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalSettingsFragment()

        fun actionGlobalSetPinNav() : NavDirections = VaultNavDirectionsHolder.actionGlobalSetPinNav()

        fun actionGlobalUnreachableVaultBottomSheetDialogFragment() : NavDirections =
            VaultNavDirectionsHolder.actionGlobalUnreachableVaultBottomSheetDialogFragment()

        /**
         * Carries no arguments. Navigate resolves this id from the current destination and throws
         * IllegalArgumentException if it is not reachable there.
         */
        fun actionAlbumsFragmentToActionCenterFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_action_center_fragment)

        fun actionAlbumsFragmentToDiscordFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_discordFragment)

        /**
         * No collection id is passed, so the viewer gets nothing from this action.
         */
        fun actionAlbumsFragmentToAlbumViewerFragment() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_albumViewerFragment)

        fun actionAlbumsFragmentToGalleryNav() : NavDirections =
            ActionOnlyNavDirections(R.id.action_albumsFragment_to_galleryNav)
    }
}
