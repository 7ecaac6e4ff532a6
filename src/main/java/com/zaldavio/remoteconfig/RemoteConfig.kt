/*
 * Gives companion-level access to the remote config settings and client held in
 * RemoteConfigSource, read afresh on every access.
 */
package com.zaldavio.remoteconfig

import app.remoteconfig.RemoteConfigSource
import remoteconfig.RemoteConfigClient
import remoteconfig.RemoteConfigSettings

class RemoteConfig {
    companion object {
        val configSettings: RemoteConfigSettings
            get() = RemoteConfigSource.REMOTE_CONFIG_SETTINGS

        val firebaseRemoteConfig: RemoteConfigClient
            get() = RemoteConfigSource.FIREBASE_CONFIG
    }
}
