package com.google.android.gms.tagmanager;

/**
 * Stand-in for a Google Tag Manager container (com.google.android.gms:play-services-tagmanager,
 * not served here). Only the default container exists: it holds no values, so every key answers
 * the type's empty value, as GTM does for a key that the container lacks.
 */
public class Container {

    private final String containerId;
    private final long lastRefreshTime;

    Container(String containerId, long lastRefreshTime) {
        this.containerId = containerId;
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public double getDouble(String key) {
        return 0.0;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /**
     * Always the container bundled with the app: no server is reached.
     */
    public boolean isDefault() {
        return true;
    }
}
