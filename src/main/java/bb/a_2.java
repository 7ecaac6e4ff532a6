package bb;

/**
 * Hilt's entry point through which an activity's component is built (ActivityComponentImpl.activityComponentBuilder).
 */
public interface a_2 extends dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint {}
