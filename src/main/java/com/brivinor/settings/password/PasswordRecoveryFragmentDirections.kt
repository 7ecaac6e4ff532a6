/*
 * Builds the navigation directions used from the password recovery screen. Exit and set-PIN
 * actions come from the shared SetPinDirectionsHolder, and one local action leads to the PIN set
 * screen.
 */
package com.brivinor.settings.password

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.SetPinDirectionsHolder

class PasswordRecoveryFragmentDirections {
    companion object {
        fun actionExitSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionExitSetPin()

        /**
         * Carries only the action ID and no arguments.
         */
        fun actionPasswordRecoveryFragmentToPinSetFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_passwordRecoveryFragment_to_pinSetFragment)
        }

        fun actionToSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionToSetPin()
    }
}
