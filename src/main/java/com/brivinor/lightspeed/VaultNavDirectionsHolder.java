/*
 * Static entry points to the global navigation actions of VaultNavDirections. Each method forwards
 * to the companion kept in vaultNavDirections and returns its NavDirections as is, so destinations
 * and their arguments are defined by the companion, not here. A new global action needs a
 * forwarding method here to be reachable through this class.
 */
package com.brivinor.lightspeed;

public abstract class VaultNavDirectionsHolder {
    /**
     * Holds the companion object itself, so calling through this field or through
     * VaultNavDirections.Companion gives the same result.
     */
    public static final VaultNavDirections.Companion vaultNavDirections = VaultNavDirections.Companion;

    public static androidx.navigation.NavDirections actionGlobalHelpFragment() {
        return vaultNavDirections.actionGlobalHelpFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalHiddenFilesViewerFragment() {
        return vaultNavDirections.actionGlobalHiddenFilesViewerFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalOnlineBackupSettingsFragment() {
        return vaultNavDirections.actionGlobalOnlineBackupSettingsFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalSetPinNav() {
        return vaultNavDirections.actionGlobalSetPinNav();
    }

    public static androidx.navigation.NavDirections actionGlobalSettingsFragment() {
        return vaultNavDirections.actionGlobalSettingsFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalSetup() {
        return vaultNavDirections.actionGlobalSetup();
    }

    public static androidx.navigation.NavDirections actionGlobalSlideshowSettingsFragment() {
        return vaultNavDirections.actionGlobalSlideshowSettingsFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalStoragePermissionFragment() {
        return vaultNavDirections.actionGlobalStoragePermissionFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalSubscribeFragment() {
        return vaultNavDirections.actionGlobalSubscribeFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalSyncSetupFragment() {
        return vaultNavDirections.actionGlobalSyncSetupFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalTrashFragment() {
        return vaultNavDirections.actionGlobalTrashFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalUnreachableVaultBottomSheetDialogFragment() {
        return vaultNavDirections.actionGlobalUnreachableVaultBottomSheetDialogFragment();
    }

    public static androidx.navigation.NavDirections actionGlobalVaultsSettingsFragment() {
        return vaultNavDirections.actionGlobalVaultsSettingsFragment();
    }
}
