package W8;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

/**
 * Provides the retained lifecycle of an activity's retained component (Hilt's
 * ActivityRetainedLifecycle, a new RetainedLifecycleImpl on each get()).
 */
public final class a_2 implements eb.c_2 {
	@Override
	public final Object get() {
		return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
	}
}
