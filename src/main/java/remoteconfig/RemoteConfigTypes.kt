package remoteconfig

/**
 * The Firebase Remote Config client and its settings under the names com.zaldavio.remoteconfig
 * uses.
 */
typealias RemoteConfigClient = com.google.firebase.remoteconfig.FirebaseRemoteConfig

typealias RemoteConfigSettings = com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
