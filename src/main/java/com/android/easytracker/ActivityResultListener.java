package com.android.easytracker;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives the result of an activity started through {@link #startActivityForResult}.
 * Register only while the activity is visible; registering to a background activity is reported.
 */
public abstract class ActivityResultListener {
    /**
     * Counts down from 65535, so generated codes stay far from the small enum ordinals used as
     * fixed codes.
     */
    private static final AtomicInteger requestCodeGenerator = new AtomicInteger(65535);

    public final int requestCode;

    // Fixed request codes; the ordinal is used as the request code
    public enum RequestCodeType {
        STORAGE_ACCESS_FRAMEWORK,
        SCOPED_DIRECTORY_ACCESS,
        SELECT_SYNC_ACCOUNT,
    }

    public ActivityResultListener(RequestCodeType requestCodeType) {
        this.requestCode = requestCodeType.ordinal();
    }

    public ActivityResultListener() {
        this.requestCode = requestCodeGenerator.getAndDecrement();
    }

    public void startActivityForResult(AnalyticsTrackedActivity activity, Intent intent) {
        // Registered before launching so the result can be routed back by request code.
        activity.registerActivityResultListener(this);
        activity.startActivityForResult(
                intent,
                requestCode
        );
    }

    public abstract void onActivityResult(AnalyticsTrackedActivity activity, int result, @Nullable Intent data);
}
