/*
 * Measures how long named app operations take and reports each duration to analytics. startTiming
 * records the clock time for an AppSpeedKey in the shared static timings map; stopTiming removes
 * that entry, computes elapsed milliseconds and passes them to reportTiming, which sends a timing
 * hit to the Tracker and also logs an event. stopTiming must follow startTiming for the same key
 * or nothing is reported, and cancelTiming drops a pending start. The predefined keys pair a
 * category and label with an operation name.
 */
package com.brivinor.analytics;

import android.content.Context;

import com.android.easytracker.Analytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsAppSpeed {

    private static final String CATEGORY_ACTIVITY = "Activity";
    private static final String LABEL_START_UP = "Start Up";

    public static final AppSpeedKey KEY_LOGIN = new AppSpeedKey(CATEGORY_ACTIVITY, "Login", LABEL_START_UP);
    public static final AppSpeedKey KEY_LOGIN_NO_PASS = new AppSpeedKey(CATEGORY_ACTIVITY, "Login No Password", LABEL_START_UP);
    public static final AppSpeedKey KEY_MAIN = new AppSpeedKey(CATEGORY_ACTIVITY, "Main", LABEL_START_UP);
    public static final AppSpeedKey KEY_START_SETUP = new AppSpeedKey(CATEGORY_ACTIVITY, "Start Setup", LABEL_START_UP);

    private static final String CATEGORY_SETTINGS = "Settings";
    private static final String LABEL_MEDIA = "Media";
    public static final AppSpeedKey KEY_CUSTOM_VAULT_LOCATION = new AppSpeedKey(CATEGORY_SETTINGS, "Custom Vault Location", LABEL_MEDIA);

    /**
     * Pending start times in epoch milliseconds; starting a key again overwrites its earlier
     * start.
     */
    public static HashMap<AppSpeedKey, Long> timings = new HashMap<>();

    public static void startTiming(AppSpeedKey key) {
        long curTime = System.currentTimeMillis();
        timings.put(key, curTime);
    }

    public static void cancelTiming(AppSpeedKey key) {
        timings.remove(key);
    }

    public static void stopTiming(Context c, AppSpeedKey key){
        long curTime = System.currentTimeMillis();
        Long oldTime = timings.get(key);
        // Removing before the null check means a second stop for the same start reports nothing;
        // e.g. start at 1000 and stop at 1250 reports 250 ms.
        cancelTiming(key);

        if (oldTime == null) {
            return; // No timing was started for this key
        }

        long timing = curTime - oldTime;

        reportTiming(Analytics.getTracker(c), key, timing);
    }

    /**
     * The key's name becomes the timing variable, and the same duration is sent again as an event
     * value.
     */
    private static void reportTiming(Tracker t, AppSpeedKey key, long milliseconds) {
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(key.category)
                .setValue(milliseconds)
                .setVariable(key.name)
                .setLabel(key.label)
                .build());

        Analytics.trackEvent(key.category, key.name, key.label, milliseconds);
    }

    public static class AppSpeedKey {
        protected final String category;
        protected final String name;
        protected final String label;

        AppSpeedKey(String category, String name, String label){
            this.category = category;
            this.name = name;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AppSpeedKey)) return false;

            AppSpeedKey key = (AppSpeedKey) o;

            // Keys are equal when category, name and label all match; the same instance is not
            // required.
            return this.name.equals(key.name) && this.label.equals(key.label) && this.category.equals(key.category);
        }
    }
}
