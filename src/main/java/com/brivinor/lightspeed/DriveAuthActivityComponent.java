/*
 * Sits one level below ActivityComponentImpl: it injects GoogleDriveAuthActivity with settings and
 * a drive account manager from the application providers, builds a view model factory, and creates
 * fragment and view components. It keeps both the application and activity components and passes
 * both, plus itself, to each FragmentComponent.
 */
package com.brivinor.lightspeed;

import b8.S_2;

import com.velrenix.drive.GoogleDriveAuthActivity;
import com.velrenix.drive.GoogleDriveAuthActivity_GeneratedInjector;
import com.velrenix.drive.GoogleDriveAuthActivity_MembersInjector;
import com.brivinor.di.settings.AppSettings;
import com.brivinor.di.sync.DriveAccountManager;

import android.view.View;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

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

	@Override
	public final void injectGoogleDriveAuthActivity(GoogleDriveAuthActivity activity) {
		// Inject using component dependencies
		GoogleDriveAuthActivity_MembersInjector.injectSettings(activity, (AppSettings) appComponent.settingsProvider.get());
		// Settings are injected before the drive account manager, and each value is fetched from
		// its provider on every inject call.
		GoogleDriveAuthActivity_MembersInjector.injectDriveAccountManager(activity, (DriveAccountManager) appComponent.driveAccountManagerProvider.get());
	}

	public final I4.l_2 createViewModelFactory() {
		// The four class names flagged TRUE are the same keys, in the same order, that
		// SwitchingProviders.getHiltViewModelMap returns, so adding a view model means updating
		// both.
		return new I4.l_2(
			14,
			new eb.b_2(
				S_2.c("app.viewmodel2.AppViewModel", Boolean.TRUE, "com.brivinor.media.pager.MediaPagerViewModel", Boolean.TRUE, "app.subscribe.SubscribeViewModel", Boolean.TRUE, "store.sales.subscribe.SubscribeViewModel", Boolean.TRUE)
			),
			new I4.c_2(22, appComponent, activityComponent),
			false
		);
	}

	@Override
	public final FragmentComponentBuilder fragmentComponentBuilder() {
		// The fragment argument is ignored; each build call returns a new FragmentComponent
		// holding this component as its parent.
		return new FragmentComponentBuilder() {
			@Override
			public FragmentComponentBuilder fragment(Fragment fragment) {
				return this;
			}

			@Override
			public FragmentComponent build() {
				return new FragmentComponent(appComponent, activityComponent, selfRef);
			}
		};
	}

	@Override
	public final ViewComponentBuilder viewComponentBuilder() {
		// The view argument is ignored, and the AppScopedComponent built here gets only the
		// application component.
		return new ViewComponentBuilder() {
			@Override
			public ViewComponentBuilder view(View view) {
				return this;
			}

			@Override
			public AppScopedComponent build() {
				return new AppScopedComponent(appComponent);
			}
		};
	}
}
