package app.hilt.fragments;

/**
 * Injector of SettingsFragment; the fragment component implements it.
 */
public interface SettingsComponent {}
