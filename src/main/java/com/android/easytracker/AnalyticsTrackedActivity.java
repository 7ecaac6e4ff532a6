/*
 * Base activity that reports its lifecycle to Analytics, records whether it is between onResume
 * and onPause, and routes results of the activities it starts to listeners keyed by request code.
 * Listeners add themselves through ActivityResultListener.startActivityForResult. onActivityResult
 * looks up the listener by request code and calls it. Each resume also runs
 * PermissionRequest.checkPermissions.
 */
package com.android.easytracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brivinor.activity.VisibilitySurfacer;
import com.brivinor.permission.PermissionRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A base activity that reports its lifecycle to {@link Analytics} and dispatches activity
 * results to registered {@link ActivityResultListener}s.
 */
public class AnalyticsTrackedActivity extends AppCompatActivity implements VisibilitySurfacer {
    /**
     * Entries are keyed by request code and never removed. A listener registered with a code that
     * is already present replaces the earlier one, so the newest listener receives every later
     * result with that code.
     */
    private final SparseArray<ActivityResultListener> activityResultListeners = new SparseArray<>();

    private AtomicBoolean visible = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.trackActivityStop(this);
    }

    public final void registerActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.put(listener.requestCode, listener);
        // Visibility is checked after the put. A listener registered while the activity is paused
        // is still stored and used; the only effect is a non-fatal report to Crashlytics.
        if (!visible.get()) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("ActivityResultListener should never be registered to an background activity"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultListener listener = activityResultListeners.get(requestCode);
        // Results whose codes were never registered here are handled only by the superclass call
        // above.
        if (listener != null) {
            listener.onActivityResult(this, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible.set(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the permission check, so registrations made during that check
        // count as visible.
        visible.set(true);

        // This runs on every resume, including when the activity comes back from a system dialog.
        PermissionRequest.checkPermissions(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isVisible() {
        return visible.get();
    }
}
