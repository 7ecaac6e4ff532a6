package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here).
 * There is no Remote Config server: a fetch completes with no parameters, so no key is known and
 * the callers keep the local defaults they pass; a value that is asked for anyway is the empty
 * string, Remote Config's default for a missing key.
 */
public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so there is nothing to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    public Set<String> getKeysByPrefix(String prefix) {
        return new TreeSet<>();
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
