package L9;

/**
 * Hilt's singleton (application) component.
 */
public interface p_2 extends dagger.hilt.components.SingletonComponent {}
