package com.brivinor.lightspeed;

import b8.S_2;

import com.velrenix.drive.GoogleDriveAuthActivity;
import com.velrenix.drive.GoogleDriveAuthActivity_GeneratedInjector;
import com.velrenix.drive.GoogleDriveAuthActivity_MembersInjector;
import com.brivinor.di.settings.VaultLocation;
import com.brivinor.di.sync.DriveAccountManager;

/**
 * Component for DRIVE AUTH ACTIVITY
 * Used by: GoogleDriveAuthActivity
 */

public final class DriveAuthActivityComponent
		implements GoogleDriveAuthActivity_GeneratedInjector,
		ha.c_2,
		ha.d_2,
		ha.f_2,
		sa.g_2,
		ta.v_2,
		ab.a_2,
		bb.h_2,
		bb.k_2,
		db.a_2
{
	public final AppComponentImpl appComponent;
	public final ActivityComponentImpl activityComponent;
	public final DriveAuthActivityComponent selfRef = this;

	public DriveAuthActivityComponent(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
		this.appComponent = appComponent;
		this.activityComponent = activityComponent;
	}

	/**
	 * Both injected values come from the app component's providers, not from the activity
	 * component.
	 */
	@Override
	public final void injectGoogleDriveAuthActivity(GoogleDriveAuthActivity activity) {
		// Inject using component dependencies
		GoogleDriveAuthActivity_MembersInjector.injectSettings(activity, (VaultLocation) appComponent.settingsProvider.get());
		GoogleDriveAuthActivity_MembersInjector.injectDriveAccountManager(activity, (DriveAccountManager) appComponent.driveAccountManagerProvider.get());
	}

	/**
	 * Each call builds a new factory. Every key in the map is paired with Boolean.TRUE.
	 */
	public final I4.l_2 createViewModelFactory() {
		return new I4.l_2(
			14,
			new eb.b_2(
				S_2.c("Ka.b", Boolean.TRUE, "com.brivinor.media.pager.MediaPagerViewModel", Boolean.TRUE, "Ja.c", Boolean.TRUE, "La.g", Boolean.TRUE)
			),
			new I4.c_2(22, appComponent, activityComponent),
			false
		);
	}
}
