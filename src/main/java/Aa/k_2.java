package Aa;

/**
 * Injector of MediaSettingsFragment.
 */
public interface k_2 extends app.hilt.fragments.MediaSettingsComponent {}
