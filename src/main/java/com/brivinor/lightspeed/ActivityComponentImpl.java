package com.brivinor.lightspeed;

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
	public final eb.c_2 provider;

	public ActivityComponentImpl(final AppComponentImpl appComponent) {
		this.appComponent = appComponent;
		// Created once per component instance, in the constructor.
		provider = eb.a_2.a(new W8.a_2());
	}
}
