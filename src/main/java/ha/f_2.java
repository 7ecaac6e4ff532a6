package ha;

/**
 * Injector of an activity (DriveAuthActivityComponent implements it).
 */
public interface f_2 {}
