package com.brivinor.lightspeed;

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
		// this escapes before the constructor finishes, so provider1 to provider3 are still null
		// while provider0 is built.
		provider0 = new ViewModelFactory(appComponent, this, 0);
		provider1 = new ViewModelFactory(appComponent, this, 1);
		provider2 = new ViewModelFactory(appComponent, this, 2);
		provider3 = new ViewModelFactory(appComponent, this, 3);
	}
}
