package app.hilt.fragments;

/**
 * Injector of VaultsSettingsFragment; the fragment component implements it.
 */
public interface AppEventQueue {}
