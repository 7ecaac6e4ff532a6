/*
 * Provides the two navigation actions of the security settings screen. Manage subscription comes
 * from SettingsDirectionsHolder, and PIN setup is a fixed action id with no arguments.
 */
package com.brivinor.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brivinor.R
import com.brivinor.lightspeed.SettingsDirectionsHolder

class SecuritySettingsFragmentDirections private constructor() {
  companion object {
    fun actionGlobalManageSubscriptionFragment(): NavDirections =
        SettingsDirectionsHolder.actionGlobalManageSubscriptionFragment()

    fun actionSecuritySettingsFragmentToSetPinNav(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Security_Settings_Fragment_to_SetPin_Nav)
  }
}
