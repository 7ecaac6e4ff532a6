package Da;

/**
 * Hilt's fragment component.
 */
public interface w_2 extends dagger.hilt.android.components.FragmentComponent {}
