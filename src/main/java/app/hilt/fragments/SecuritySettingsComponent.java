package app.hilt.fragments;

/**
 * Injector of SecuritySettingsFragment; the fragment component implements it.
 */
public interface SecuritySettingsComponent {}
