package va;

/**
 * Injector of AboutSettingsFragment.
 */
public interface n_2 extends app.hilt.fragments.FeatureName {}
