package ga;

/**
 * Injector of SyncSetupFragment.
 */
public interface s_2 extends syncsetup.SyncSetupComponent {}
