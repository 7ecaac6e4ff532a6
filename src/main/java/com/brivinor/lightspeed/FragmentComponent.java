/*
 * Fragment-level component built by DriveAuthActivityComponent's fragment builder; it implements
 * the fragment injector interfaces and keeps the application component and the
 * DriveAuthActivityComponent that created it.
 */
package com.brivinor.lightspeed;

import Da.H_2;
import Da.K_2;
import Da.S_2;

/**
 * FRAGMENT component implementation class
 */
public final class FragmentComponent implements
		L9.j,
		O9.k_2,
		P9.m_2,
		ga.s_2,
		ma.c_2,
		sa.j,
		va.n_2,
		Aa.k_2,
		Aa.q_2,
		Da.g_2,
		Da.w_2,
		Da.B_2,
		Da.E_2,
		H_2,
		K_2,
		S_2,
		Ea.l_2,
		Ia.e_2,
		Ka.a_2,
		La.f_2,
		Na.d_2,
		Pa.g_2,
		Ua.b_2,
		Ua.e_2,
		Ua.h_2,
		ab.b_2,
		welcomeflow.WelcomeFragmentInjector,
		welcomeflow.StoragePermissionInjector,
		app.hilt.fragments.SettingsComponent,
		app.hilt.fragments.SecuritySettingsComponent,
		db.a_2
{
	public final AppComponentImpl appComponent;
	/**
	 * Set from the builder's selfRef, so it is the DriveAuthActivityComponent whose
	 * fragmentComponentBuilder made this one.
	 */
	public final DriveAuthActivityComponent driveAuthComponent;

	public FragmentComponent(AppComponentImpl appComponent, ActivityComponentImpl activityComponent, DriveAuthActivityComponent driveAuthComponent) {
		this.appComponent = appComponent;
		this.driveAuthComponent = driveAuthComponent;
	}
}
