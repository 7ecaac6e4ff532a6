/*
 * Sends screen views, events, custom dimensions and user properties to both Google Analytics and
 * Firebase Analytics, but only after the INTERNET permission has been confirmed and a context has
 * been stored. The permission is checked once and cached in a static field. The context is held
 * weakly: setContext stores it first, and trackActivityStart replaces it on each activity start.
 * The sending methods resolve the tracker and the Firebase instance from whichever context is
 * still alive. A call made before a context is stored, or after that context has been collected,
 * returns without sending anything.
 */
package com.android.easytracker;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ComponentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Analytics {
    /**
     * 1 works as the "not yet checked" marker because checkPermission returns PERMISSION_GRANTED
     * (0) or PERMISSION_DENIED (-1), so it can never be mistaken for a real result.
     */
    private static final int PERMISSION_NOT_CACHED = 1;

    /**
     * After the first check this holds the raw checkPermission result, so the comparisons with 0
     * elsewhere in this class mean "granted".
     */
    private static int hasInternetPermission = PERMISSION_NOT_CACHED;
    /**
     * A weak reference lets a stored activity be garbage collected after it is destroyed. Once it
     * is cleared, isSetUp turns false and sending stops until another context is stored.
     */
    private static WeakReference<Context> contextRef = new WeakReference<>(null);

    public static void setContext(Context applicationContext) {
        // Without the permission nothing is stored, so every later isSetUp check fails and all
        // tracking stays off.
        if (!hasInternetPermission(applicationContext)) return;

        contextRef = new WeakReference<>(applicationContext);

        GoogleAnalytics.getInstance(applicationContext);
        // This line must run after contextRef is assigned, because getFirebaseInstance reads the
        // context from that reference.
        getFirebaseInstance();
    }

    public static void trackActivityStart(AppCompatActivity activity) {
        if (!hasInternetPermission(activity)) return;

        contextRef = new WeakReference<>(activity);
    }

    public static void trackActivityRetainNonConfigurationInstance() {
    }

    public static void trackActivityStop(AnalyticsTrackedActivity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        if (!isSetUp()) return;

        Context context = contextRef.get();

        Map<String, String> event = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build();
        // getTracker casts the application context to AnalyticsApplication, so the app's
        // Application class must be of that type or this line throws ClassCastException.
        getTracker(context).send(event);

        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putLong("value", value);
        // In Firebase the label becomes the event name, and category, action and value become
        // parameters. For example, trackEvent("backup", "start", "drive", 3) logs an event named
        // "drive" with category "backup", action "start" and value 3.
        getFirebaseInstance().logEvent(label, bundle);
    }

    public static void setCustomDimension(int dimenstion, String value) {
        // This is the permission half of isSetUp. It also returns early while the cache still
        // holds 1, meaning the permission has not been checked yet.
        if (hasInternetPermission != 0) return;

        Context context = contextRef.get();
        if (context == null) return;

        Tracker tracker = getTracker(context);
        // The dimension rides on an otherwise empty screen-view hit, so it is sent at once instead
        // of being kept on the tracker for later hits.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(dimenstion, value).build());
    }

    public static void setUserProperty(String name, String value) {
        if (!isSetUp()) return;

        getFirebaseInstance().setUserProperty(name, value);
    }

    /**
     * Sets the screen name for Google Analytics and Firebase Analytics.
     *
     * @param activity  the current activity
     * @param viewtitle the screen name
     */
    public static void trackView(ComponentActivity activity, String viewtitle) {
        if (!isSetUp()) return;

        Tracker tracker = getTracker(contextRef.get());
        // The screen name stays set on the shared tracker, so this hit and every later hit carry
        // the title until it is changed.
        tracker.setScreenName(viewtitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        getFirebaseInstance().setCurrentScreen(activity, viewtitle, null);
    }

    private static boolean isSetUp() {
        return hasInternetPermission == 0 && contextRef.get() != null;
    }

    private static FirebaseAnalytics getFirebaseInstance() {
        return FirebaseAnalytics.getInstance(contextRef.get());
    }

    public static Tracker getTracker(Context context) {
        return ((AnalyticsApplication) context.getApplicationContext()).getTracker();
    }

    private static boolean hasInternetPermission(Context context) {
        // Only the first call with any context does the lookup. Every later call reuses the cached
        // result, even if a different context is passed.
        if (hasInternetPermission == PERMISSION_NOT_CACHED) {
            hasInternetPermission = context.getPackageManager().checkPermission(
                    Manifest.permission.INTERNET,
                    context.getApplicationInfo().packageName
            );
        }

        return hasInternetPermission == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
