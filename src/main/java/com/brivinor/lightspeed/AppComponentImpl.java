package com.brivinor.lightspeed;

import androidx.fragment.app.l0_2;

import com.brivinor.di.settings.VaultLocation;
import com.brivinor.di.storage.StorageProvider;
import com.brivinor.di.sync.DriveAccountManager;
import com.brivinor.di.sync.SyncAdapter;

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

	public AppComponentImpl(final I1.b_2 appModule, final X8.b_2 viewModelModule) {
		this.appModule = appModule;
		this.viewModelModule = viewModelModule;
		// The index passed to o is all that tells the providers apart. Indices 0 to 19 each appear
		// once, out of field order.
		analyticsProvider = l0_2.o(this, 1);
		storageProvider = l0_2.o(this, 2);
		// Settings uses index 0 even though the field is declared third.
		settingsProvider = l0_2.o(this, 0);
		driveAccountManagerProvider = l0_2.o(this, 3);
		syncAdapterProvider = l0_2.o(this, 4);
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
	}

	/**
	 * Each getter casts its provider's result, and a mismatched type throws ClassCastException.
	 */
	@Override
	public final VaultLocation getSettings() {
		return (VaultLocation) settingsProvider.get();
	}

	@Override
	public final E9.a_2 getAnalytics() {
		return (E9.a_2) analyticsProvider.get();
	}

	public final StorageProvider getStorage() {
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
}
