/*
 * Supplies the view model providers for the activity: the constructor makes four ViewModelFactory
 * objects, indexed 0 to 3, each given the application component and this object.
 * getHiltViewModelMap keys them by view model class name, and the assisted map is always empty.
 */
package com.brivinor.lightspeed;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

// Holds four providers, each selected by its index
public final class SwitchingProviders
		implements ab.e_2, db.a_2
{
	public final AppComponentImpl appComponent;
	public final ViewModelFactory provider0;
	public final ViewModelFactory provider1;
	public final ViewModelFactory provider2;
	public final ViewModelFactory provider3;

	public SwitchingProviders(AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
		this.appComponent = appComponent;
		provider0 = new ViewModelFactory(appComponent, this, 0);
		provider1 = new ViewModelFactory(appComponent, this, 1);
		provider2 = new ViewModelFactory(appComponent, this, 2);
		provider3 = new ViewModelFactory(appComponent, this, 3);
	}

	/**
	 * The view model providers by class name, in the order of the activity component's keys.
	 */
	@Override
	public final Map<String, Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
		// A new ImmutableMap is built on each call and keeps insertion order, so provider0 to
		// provider3 line up with the four names in turn.
		return ImmutableMap.of(
			"app.viewmodel2.AppViewModel", (Provider) provider0,
			"com.brivinor.media.pager.MediaPagerViewModel", (Provider) provider1,
			"app.subscribe.SubscribeViewModel", (Provider) provider2,
			"store.sales.subscribe.SubscribeViewModel", (Provider) provider3);
	}

	@Override
	public final Map<String, Object> getHiltViewModelAssistedMap() {
		return Collections.emptyMap();
	}
}
