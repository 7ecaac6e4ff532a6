package app.hilt.fragments;

/**
 * Injector of AboutSettingsFragment; the fragment component implements it.
 */
public interface FeatureName {}
