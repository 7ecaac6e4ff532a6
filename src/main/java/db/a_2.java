package db;

/**
 * Hilt's GeneratedComponent: every component of the app graph is one.
 */
public interface a_2 extends dagger.hilt.internal.GeneratedComponent {}
