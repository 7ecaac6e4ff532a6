/*
 * Builds the navigation directions for the PIN set screen. Its exit and set-PIN actions come from
 * the shared SetPinDirectionsHolder, and a local action leads on to PIN verification.
 */
package com.brivinor.settings.password

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.SetPinDirectionsHolder

class PinSetFragmentDirections {
    companion object {
        fun actionExitSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionExitSetPin()

        /**
         * Action-only directions with no arguments.
         */
        fun actionPinSetFragmentToPinVerifyFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_pinSetFragment_to_pinVerifyFragment)
        }

        fun actionToSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionToSetPin()

    }
}
