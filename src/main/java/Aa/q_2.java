package Aa;

/**
 * Injector of OnlineBackupSettingsFragment.
 */
public interface q_2 extends app.hilt.fragments.LightspeedMarker {}
