package syncsetup;

/**
 * Injector of SyncSetupFragment; the fragment component implements it.
 */
public interface SyncSetupComponent {}
