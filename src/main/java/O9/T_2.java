package O9;

/**
 * Hilt's view component.
 */
public interface T_2 extends dagger.hilt.android.components.ViewComponent {}
