/*
 * Activity-level component that keeps the application component, in two fields holding the same
 * object, and builds DriveAuthActivityComponent instances. The retained lifecycle comes from a
 * provider made once in the constructor, so each getActivityRetainedLifecycle call asks that same
 * provider.
 */
package com.brivinor.lightspeed;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/**
 * Activity component implementation class
 */

public final class ActivityComponentImpl
		implements bb.a_2,
		bb.e_2,
		db.a_2
{
	public final AppComponentImpl appComponent;
	public final ActivityComponentImpl selfRef = this;
	public final AppComponentImpl singletonComponent;
	public final eb.c_2 provider;

	public ActivityComponentImpl(final AppComponentImpl appComponent) {
		this.appComponent = appComponent;
		this.singletonComponent = appComponent;
		provider = eb.a_2.a(new W8.a_2());
	}

	@Override
	public final ActivityComponentBuilder activityComponentBuilder() {
		// The activity passed in is ignored; each build call returns a new
		// DriveAuthActivityComponent tied to this component.
		return new ActivityComponentBuilder() {
			@Override
			public ActivityComponentBuilder activity(Activity activity) {
				return this;
			}

			@Override
			public DriveAuthActivityComponent build() {
				return new DriveAuthActivityComponent(appComponent, selfRef);
			}
		};
	}

	@Override
	public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
		return (ActivityRetainedLifecycle) provider.get();
	}
}
