package app.hilt.fragments;

/**
 * Injector of OnlineBackupSettingsFragment; the fragment component implements it.
 */
public interface LightspeedMarker {}
