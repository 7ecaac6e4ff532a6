/*
 * Builds the NavDirections for actions leaving the welcome screen, each an ActionOnlyNavDirections
 * around a fixed action id with no arguments.
 */
package com.brivinor.welcome

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves only the companion functions usable.
 */
class ExperimentWelcomeFragmentDirections private constructor() {
    companion object {
        @JvmStatic
        fun actionToStoragePermissionFragment(): NavDirections = ActionOnlyNavDirections(2131361907)

        @JvmStatic
        fun actionToSubscribeFragment(): NavDirections = ActionOnlyNavDirections(2131361908)

        @JvmStatic
        fun actionToSyncSetupFragment(): NavDirections = ActionOnlyNavDirections(2131361909)

        @JvmStatic
        fun actionToSetPin(): NavDirections = ActionOnlyNavDirections(2131361905)
    }
}
