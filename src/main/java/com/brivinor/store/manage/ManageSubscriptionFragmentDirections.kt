/*
 * Gives callers the global action into the manage-subscription screen by forwarding to
 * SettingsDirectionsHolder. The private constructor leaves only the companion function.
 */
package com.brivinor.store.manage

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.SettingsDirectionsHolder

class ManageSubscriptionFragmentDirections private constructor() {
    companion object {
        fun actionGlobalManageSubscriptionFragment(): NavDirections {
            return SettingsDirectionsHolder.actionGlobalManageSubscriptionFragment()
        }
    }
}
