/*
 * Lists the navigation actions that leave the main settings screen. Manage subscription is
 * delegated to SettingsDirectionsHolder; each other function wraps one fixed action id in a new
 * ActionOnlyNavDirections, which carries no arguments.
 */
package com.brivinor.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.R
import com.brivinor.lightspeed.SettingsDirectionsHolder

class SettingsFragmentDirections private constructor() {
  companion object {
    /**
     * Delegates to the same holder method as SecuritySettingsFragmentDirections, so both screens
     * reach subscription management through one shared action.
     */
    fun actionGlobalManageSubscriptionFragment(): NavDirections =
        SettingsDirectionsHolder.actionGlobalManageSubscriptionFragment()

    fun actionSettingsFragmentToSyncSetupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Settings_Fragment_to_Sync_SetupFragment)

    /**
     * Each remaining function maps to one sub-screen action. Adding a sub-screen needs its action
     * id in the navigation graph and a matching function here.
     */
    fun actionToAboutSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_about_settings_fragment)

    fun actionToMediaSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_media_settings_fragment)

    fun actionToOnlineBackupSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_online_backup_settings_fragment)

    fun actionToSecuritySettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_security_settings_fragment)

    fun actionToSlideshowSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_slideshow_settings_fragment)

    fun actionToVaultsSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_vaults_settings_fragment)
  }
}
