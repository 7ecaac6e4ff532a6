package db;

/**
 * Hilt's GeneratedComponentManager: a class that owns a component of the app graph.
 */
public interface b_2 extends dagger.hilt.internal.GeneratedComponentManager<Object> {}
