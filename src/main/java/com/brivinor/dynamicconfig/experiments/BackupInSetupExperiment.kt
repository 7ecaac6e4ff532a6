/*
 * Reads one boolean remote-config flag, keyed by a fixed resource id through RemoteConfigUtils,
 * and returns it as backupInSetup.
 */
package com.brivinor.dynamicconfig.experiments

import android.content.Context
import app.remoteconfig.RemoteConfigUtils

class BackupInSetupExperiment {

    companion object {
        fun backupInSetup(
            context: Context,
        ): Boolean {
            return RemoteConfigUtils.getBoolean(
                context,
                2131034114
            )
        }
    }
}
