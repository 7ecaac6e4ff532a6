package sa;

/**
 * Injector of VaultsSettingsFragment.
 */
public interface j extends app.hilt.fragments.AppEventQueue {}
