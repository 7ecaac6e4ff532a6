/*
 * Abstract application component type with no members of its own that gathers the entry-point and
 * injector interfaces; AppComponentImpl extends it and supplies their methods, so an interface
 * added here needs a matching method there.
 */
package com.brivinor.lightspeed;

import com.velrenix.SettingsTagEntryPoint;
import com.velrenix.SyncAnalytics;
import com.velrenix.SyncWorkerEntryPoint;
import com.velrenix.drive.DriveHelperEntryPoint;

import app.media3.r_2;

public abstract class AppComponent
		implements SettingsTagEntryPoint,
		SyncAnalytics.SyncAnalyticsEntryPoint,
		SyncWorkerEntryPoint,
		DriveHelperEntryPoint,
		L9.p_2,
		O9.p_2,
		R9.c_2,
		R9.e_2,
		T9.a_2,
		V9.b_2,
		V9.g_2,
		V9.m_2,
		W9.p_2,
		ga.m_2,
		oa.k_2,
		b_2,
		ComponentMarker,
		h_2,
		u_2,
		B_2,
		ra.b_2,
		ua.b_2,
		ua.d_2,
		r_2,
		ua.y_2,
		app.media3.C_2,
		Ca.b_2,
		Da.h_2,
		Ea.n_2,
		Fa.g_2,
		Ga.b_2,
		Ga.d_2,
		Ha.b_2,
		Ha.f_2,
		Ha.m_2,
		Ha.r_2,
		Ia.f_2,
		Ia.h_2,
		Ya.a_2,
		bb.c_2,
		db.a_2
{
}
