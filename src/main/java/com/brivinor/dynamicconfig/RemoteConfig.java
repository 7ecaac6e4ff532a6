/*
 * Starts a Firebase Remote Config fetch and answers key, string, boolean and int lookups for
 * DynamicConfig. The fetch task and the fetched key set are static, so they are shared by every
 * instance and replaced each time the constructor runs. Until a fetch succeeds, keys stays null
 * and hasKey reports false, so DynamicConfig falls back to app resources. addOnCompleteListener
 * needs a constructor to have run first, because it attaches to the stored task.
 */
package com.brivinor.dynamicconfig;

import androidx.test.espresso.idling.CountingIdlingResource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Set;

/**
 * Handles connecting to Firebase remote config and fetching its values
 */
class RemoteConfig {
    public static final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    private static Task task;
    private static Set<String> keys;

    public RemoteConfig(CountingIdlingResource idlingResource) {
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(firebaseRemoteConfigSettings);

        // Values fetched within the last hour are served from the local cache instead of the
        // service.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        task = firebaseRemoteConfig.fetch(cacheExpiration);
        OnCompleteListener onCompleteListener = new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    firebaseRemoteConfig.activateFetched();
                    // A null prefix returns every key. Because keys is set only on success, a
                    // failed fetch leaves hasKey false.
                    keys = firebaseRemoteConfig.getKeysByPrefix(null);
                    // A test waiting on the idling resource stays blocked if the fetch fails.
                    if (idlingResource != null)
                        idlingResource.decrement();
                }
            }
        };
        task.addOnCompleteListener(onCompleteListener);
    }

    public void addOnCompleteListener(OnCompleteListener listener) {
        task.addOnCompleteListener(listener);
    }

    public boolean hasKey(String key) {
        return (keys != null) && keys.contains(key);
    }

    public String getString(String key) {
        return firebaseRemoteConfig.getString(key);
    }

    public boolean getBool(String key) throws ClassCastException {
        String value = firebaseRemoteConfig.getString(key);
        boolean bool;
        // Matching ignores case, so "TRUE" parses. Any other value, including an empty string,
        // throws, and DynamicConfig.getBool catches that and uses the resource value.
        if ("true".equalsIgnoreCase(value)) {
            bool = true;
        } else if ("false".equalsIgnoreCase(value)) {
            bool = false;
        } else {
            throw new ClassCastException("Expected boolean from Remote Config for key:\"" + key + "\" got \"" + value + "\"");
        }
        return bool;
    }

    public int getInt(String key) throws NumberFormatException {
        String value = firebaseRemoteConfig.getString(key);
        // A value such as "12a" throws NumberFormatException, which DynamicConfig.getInt catches.
        return new Integer(value);
    }

    public Set<String> getKeys() {
        return firebaseRemoteConfig.getKeysByPrefix(null);
    }
}
