package com.android.easytracker;

import com.google.android.gms.analytics.Tracker;

/**
 * Implemented by the application class: gives {@link Analytics} the tracker that its hits go to.
 */
public interface AnalyticsApplication {
    Tracker getTracker();
}
