package bb;

/**
 * Hilt's retained component of an activity and the entry point to its retained lifecycle.
 */
public interface e_2 extends dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.android.components.ActivityRetainedComponent {}
