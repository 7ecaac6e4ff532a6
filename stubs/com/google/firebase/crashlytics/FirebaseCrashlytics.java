package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics. The served library starts only from a FirebaseApp built from
 * a Google services config, which this build does not have (getInstance would throw), so this
 * stand-in records nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }

    public void log(String message) {
    }

    public void setCustomKey(String key, String value) {
    }
}
