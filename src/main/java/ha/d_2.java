package ha;

/**
 * Injector of an activity (DriveAuthActivityComponent implements it).
 */
public interface d_2 extends app.main.MainActivityInjector {}
