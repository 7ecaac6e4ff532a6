/*
 * Builds navigation directions for leaving and for entering the PIN-setting flow, each an
 * argument-less action wrapping its resource id.
 */
package com.brivinor.lightspeed

import androidx.navigation.NavDirections
import androidx.navigation.ActionOnlyNavDirections

class SetPinDirections private constructor() {
    companion object {
        fun actionExitSetPin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_exit_setPin)

        fun actionToSetPin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_setPin)
    }
}
