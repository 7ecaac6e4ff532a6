package bb;

/**
 * Hilt's entry point through which a view's component is built (DriveAuthActivityComponent.viewComponentBuilder).
 */
public interface k_2 extends dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint {}
