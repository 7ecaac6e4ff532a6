package sa;

/**
 * Injector of an activity (DriveAuthActivityComponent implements it).
 */
public interface g_2 {}
