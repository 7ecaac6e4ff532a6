/*
 * Reads one boolean remote-config flag, keyed by a fixed resource id, and calls RemoteConfigUtils
 * again on every call to showSubscribeScreenInSetup.
 */
package com.brivinor.dynamicconfig.experiments

import android.content.Context
import app.remoteconfig.RemoteConfigUtils

class SubscribeInSetupExperiment {

    companion object {

        /**
         * Whether to show the subscribe screen in setup.
         */
        fun showSubscribeScreenInSetup(
            context: Context,
        ): Boolean {
            return RemoteConfigUtils.getBoolean(
                context,
                2131034139
            )
        }
    }

}
