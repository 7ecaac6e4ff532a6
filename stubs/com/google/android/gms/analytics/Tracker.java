package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics Tracker (play-services-analytics, not served here): hits are
 * built but not sent.
 */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
