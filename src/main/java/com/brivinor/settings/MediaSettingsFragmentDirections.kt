/*
 * Gives the media screen the manage-subscription navigation through the global action in
 * NavGraphDirections.
 */
package com.brivinor.settings

import androidx.navigation.NavDirections
import com.brivinor.lightspeed.NavGraphDirections

class MediaSettingsFragmentDirections private constructor() {
    companion object {
        fun actionGlobalManageSubscriptionFragment(): NavDirections = NavGraphDirections.actionGlobalManageSubscriptionFragment()
    }
}
