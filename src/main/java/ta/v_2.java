package ta;

/**
 * Injector of an activity (DriveAuthActivityComponent implements it).
 */
public interface v_2 {}
