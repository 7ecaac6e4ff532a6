/*
 * Builds the single argument-less navigation action toward the subscription-management
 * destination, wrapping its action id.
 */
package com.brivinor.lightspeed

import androidx.navigation.NavDirections
import androidx.navigation.ActionOnlyNavDirections

class SettingsDirections private constructor() {
    companion object {
        fun actionGlobalManageSubscriptionFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_manageSubscriptionFragment)
    }
}
