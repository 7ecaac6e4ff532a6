package bb;

/**
 * Hilt's entry point through which a fragment's component is built (DriveAuthActivityComponent.fragmentComponentBuilder).
 */
public interface h_2 extends dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint {}
