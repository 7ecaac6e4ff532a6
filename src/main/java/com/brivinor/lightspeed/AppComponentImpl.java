/*
 * Application-wide dependency graph: the constructor calls l0_2.o with this object and an index
 * from 0 to 19 to fill each provider field, and getters such as getSettings or getSyncAdapter cast
 * what that provider's get returns. Many fields are extra names for the same provider objects, so
 * readers under different names share one binding. retainedComponentBuilder starts the chain
 * ActivityComponentImpl, DriveAuthActivityComponent, FragmentComponent, with each level passing
 * this object down.
 */
package com.brivinor.lightspeed;

import androidx.fragment.app.l0_2;

import app.events.EventDispatcher;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.di.storage.StorageProvider;
import com.brivinor.di.sync.DriveAccountManager;
import com.brivinor.di.sync.SyncAdapter;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import java.util.Collections;
import java.util.Set;

/**
 * Application component implementation class
 */

public final class AppComponentImpl
		extends AppComponent
{
	public final eb.c_2 analyticsProvider;
	public final eb.c_2 storageProvider;
	public final eb.c_2 settingsProvider;
	public final eb.c_2 driveAccountManagerProvider;
	public final eb.c_2 syncAdapterProvider;
	public final I1.b_2 appModule;
	public final X8.b_2 viewModelModule;
	/**
	 * Captured by the anonymous retained builder, whose build passes it to each new
	 * ActivityComponentImpl.
	 */
	public final AppComponentImpl selfRef = this;
	public final eb.c_2 providerI;
	public final eb.c_2 providerJ;
	public final eb.c_2 providerK;
	public final eb.c_2 providerL;
	public final eb.c_2 providerM;
	public final eb.c_2 providerN;
	public final eb.c_2 providerO;
	public final eb.c_2 providerP;
	public final eb.c_2 providerQ;
	public final eb.c_2 providerR;
	public final eb.c_2 providerS;
	public final eb.c_2 providerT;
	public final eb.c_2 providerU;
	public final eb.c_2 providerV;
	public final eb.c_2 providerW;
	// The same providers under the names that the injectors read.
	public final eb.c_2 disguiseManagerProvider;
	public final eb.c_2 cleanerSettingsProvider;
	public final eb.c_2 lifecycleObserverProvider;
	public final eb.c_2 installTimingSettingsProvider;
	public final eb.c_2 purchaseBundleFactoryProvider;
	public final eb.c_2 billingSourceProvider;
	public final eb.c_2 adConsentManagerProvider;
	public final eb.c_2 adManagerProvider;
	public final eb.c_2 adsManagerProvider;
	public final eb.c_2 mediaAnalyticsProvider;
	public final eb.c_2 premiumStoreProvider;
	public final eb.c_2 billingClientWrapperProvider;
	public final eb.c_2 billingRepositoryProvider;
	public final eb.c_2 purchaseRepositoryProvider;
	public final eb.c_2 productRepositoryProvider;
	public final eb.c_2 eventDispatcherProvider;
	public final eb.c_2 provideAnalyticsProvider;
	public final eb.c_2 provideStorageProvider;
	public final eb.c_2 provideDoorManagerProvider;
	public final eb.c_2 doorManagerProvider;
	public final eb.c_2 coreServiceProvider;
	public final eb.c_2 auxiliaryServiceProvider;
	public final eb.c_2 storeProvider;
	public final eb.c_2 provideBillingSourceProvider;
	public final eb.c_2 provideBillingStateProvider;
	public final eb.c_2 provideLicenseStateProvider;
	public final eb.c_2 storeAnalyticsProvider;
	public final eb.c_2 runtimePermissionsProvider;
	public final eb.c_2 billingProvider;

	public AppComponentImpl(final I1.b_2 appModule, final X8.b_2 viewModelModule) {
		this.appModule = appModule;
		this.viewModelModule = viewModelModule;
		analyticsProvider = l0_2.o(this, 1);
		storageProvider = l0_2.o(this, 2);
		settingsProvider = l0_2.o(this, 0);
		driveAccountManagerProvider = l0_2.o(this, 3);
		syncAdapterProvider = l0_2.o(this, 4);
		// Indices do not follow the field letters: K is 8, L 11, M 10, N 9, Q 7, T 18, U 17 and V
		// 16, so when changing a binding go by the number, not the name.
		providerI = l0_2.o(this, 5);
		providerJ = l0_2.o(this, 6);
		providerK = l0_2.o(this, 8);
		providerL = l0_2.o(this, 11);
		providerM = l0_2.o(this, 10);
		providerN = l0_2.o(this, 9);
		providerO = l0_2.o(this, 12);
		providerP = l0_2.o(this, 13);
		providerQ = l0_2.o(this, 7);
		providerR = l0_2.o(this, 14);
		providerS = l0_2.o(this, 15);
		providerT = l0_2.o(this, 18);
		providerU = l0_2.o(this, 17);
		providerV = l0_2.o(this, 16);
		providerW = l0_2.o(this, 19);
		// These assignments copy references, so each alias shares one provider object with its
		// source; for example disguiseManagerProvider, provideDoorManagerProvider and
		// doorManagerProvider all hold providerI, index 5. They must stay after the assignments
		// above, since they read those fields.
		disguiseManagerProvider = providerI;
		cleanerSettingsProvider = providerJ;
		lifecycleObserverProvider = providerK;
		installTimingSettingsProvider = providerL;
		purchaseBundleFactoryProvider = providerM;
		billingSourceProvider = providerN;
		adConsentManagerProvider = providerO;
		adManagerProvider = providerP;
		adsManagerProvider = providerQ;
		mediaAnalyticsProvider = providerR;
		premiumStoreProvider = providerS;
		billingClientWrapperProvider = providerT;
		billingRepositoryProvider = providerU;
		purchaseRepositoryProvider = providerV;
		productRepositoryProvider = providerW;
		// analyticsProvider, index 1, is read under two more names, eventDispatcherProvider and
		// provideAnalyticsProvider, which matches getAnalytics returning an EventDispatcher.
		eventDispatcherProvider = analyticsProvider;
		provideAnalyticsProvider = analyticsProvider;
		provideStorageProvider = storageProvider;
		provideDoorManagerProvider = providerI;
		doorManagerProvider = providerI;
		coreServiceProvider = providerJ;
		auxiliaryServiceProvider = providerK;
		// storeProvider and the next three share providerN, index 9, as do billingSourceProvider
		// and billingProvider: seven fields, one object.
		storeProvider = providerN;
		provideBillingSourceProvider = providerN;
		provideBillingStateProvider = providerN;
		provideLicenseStateProvider = providerN;
		storeAnalyticsProvider = providerM;
		// providerJ, index 6, also serves cleanerSettingsProvider and coreServiceProvider.
		runtimePermissionsProvider = providerJ;
		billingProvider = providerN;
	}

	@Override
	public final AppSettings getSettings() {
		// Reads the provider at index 0; the cast fails with ClassCastException if that provider
		// yields anything but AppSettings.
		return (AppSettings) settingsProvider.get();
	}

	@Override
	public final EventDispatcher getAnalytics() {
		return (EventDispatcher) analyticsProvider.get();
	}

	/**
	 * getStorage and getSettingsStore read the same storageProvider, index 2, so both return
	 * whatever that provider yields.
	 */
	public final StorageProvider getStorage() {
		return (StorageProvider) storageProvider.get();
	}

	public final StorageProvider getSettingsStore() {
		return (StorageProvider) storageProvider.get();
	}

	@Override
	public final DriveAccountManager getDriveAccountManager() {
		return (DriveAccountManager) driveAccountManagerProvider.get();
	}

	@Override
	public final SyncAdapter getSyncAdapter() {
		return (SyncAdapter) syncAdapterProvider.get();
	}

	/**
	 * Builds the retained component of an activity; Hilt's ActivityRetainedComponentManager keeps
	 * it across configuration changes.
	 */
	@Override
	public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
		// The SavedStateHandleHolder is ignored, and each build call makes a new
		// ActivityComponentImpl around this component.
		return new ActivityRetainedComponentBuilder() {
			@Override
			public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
				return this;
			}

			@Override
			public ActivityComponentImpl build() {
				return new ActivityComponentImpl(selfRef);
			}
		};
	}

	/**
	 * No binding disables Hilt's fragment getContext fix.
	 */
	@Override
	public final Set<Boolean> getDisableFragmentGetContextFix() {
		return Collections.emptySet();
	}
}
