/*
 * Builds the navigation directions used from the PIN verification screen: shared exit and set-PIN
 * actions from SetPinDirectionsHolder, plus local actions to the password recovery screen and the
 * PIN set screen.
 */
package com.brivinor.settings.password

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.SetPinDirectionsHolder

class PinVerifyFragmentDirections {
    companion object {
        fun actionExitSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionExitSetPin()

        /**
         * Both local actions carry only an action ID and no arguments.
         */
        fun actionPinVerifyFragmentToPasswordRecoveryFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_pinVerifyFragment_to_passwordRecoveryFragment)
        }

        fun actionPinVerifyFragmentToPintSetFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_pinVerifyFragment_to_pintSetFragment)
        }

        fun actionToSetPin(): NavDirections = SetPinDirectionsHolder.setPinDirections.actionToSetPin()
    }
}
