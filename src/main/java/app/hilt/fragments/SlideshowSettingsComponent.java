package app.hilt.fragments;

/**
 * Injector of SlideshowSettingsFragment; the fragment component implements it.
 */
public interface SlideshowSettingsComponent {}
