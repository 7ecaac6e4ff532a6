package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's info (com.google.firebase:firebase-config, not served
 * here).
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
