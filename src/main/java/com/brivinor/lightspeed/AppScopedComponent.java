/*
 * Keeps only the application component; DriveAuthActivityComponent's view builder returns a new
 * one on each build.
 */
package com.brivinor.lightspeed;

import O9.T_2;

public final class AppScopedComponent
		implements
		T_2,
		Fa.c_2,
		Ia.c_2,
		Ra.d_2,
		db.a_2
{
	public final AppComponentImpl appComponent;

	public AppScopedComponent(AppComponentImpl appComponent) {
		this.appComponent = appComponent;
	}
}
