package bb;

/**
 * Hilt's entry point through which an activity's retained component is built (AppComponentImpl.retainedComponentBuilder).
 */
public interface c_2 extends dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {}
