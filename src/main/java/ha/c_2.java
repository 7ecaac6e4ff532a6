package ha;

/**
 * Hilt's activity component.
 */
public interface c_2 extends dagger.hilt.android.components.ActivityComponent {}
