package Da;

/**
 * Injector of SlideshowSettingsFragment.
 */
public interface g_2 extends app.hilt.fragments.SlideshowSettingsComponent {}
