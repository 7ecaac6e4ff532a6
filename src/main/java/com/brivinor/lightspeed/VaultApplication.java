/*
 * Application base that builds the Hilt component manager at construction and injects settings and
 * storage into the App subclass on the first onCreate.
 */
package com.brivinor.lightspeed;

import android.app.Application;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.di.storage.StorageProvider;

public abstract class VaultApplication extends Application implements db.b_2 {
	public boolean injected = false;
	public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new androidx.work.impl.b_2(7, this));

	@Override
	public final Object generatedComponent() {
		return componentManager.generatedComponent();
	}

	@Override
	public void onCreate() {
		// The flag limits injection to one run, done before super.onCreate so both fields are set
		// first; the casts assume an AppComponentImpl component and an App instance.
		if (!injected) {
			injected = true;
			ComponentMarker component = (ComponentMarker) componentManager.generatedComponent();

			App app = (App) this;
			AppComponentImpl app2 = (AppComponentImpl) component;

			app.settings = (AppSettings) app2.settingsProvider.get();
			app.storage = (StorageProvider) app2.storageProvider.get();
		}
		super.onCreate();
	}

}
