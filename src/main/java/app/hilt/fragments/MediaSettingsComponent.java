package app.hilt.fragments;

/**
 * Injector of MediaSettingsFragment; the fragment component implements it.
 */
public interface MediaSettingsComponent {}
