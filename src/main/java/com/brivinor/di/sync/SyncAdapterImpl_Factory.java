/*
 * Builds SyncAdapterImpl instances from three providers for the Context, the VaultLocation and the
 * DriveAccountManager; get reads each provider and hands the values to newInstance, which calls
 * the constructor directly.
 */
package com.brivinor.di.sync;

import android.content.Context;

import com.brivinor.di.settings.VaultLocation;

import eb.c_2;

public final class SyncAdapterImpl_Factory implements c_2 {
    private final c_2 contextProvider;
    private final c_2 driveAccountManagerProvider;
    private final c_2 settingsProvider;

    /**
     * Arguments run context, settings, drive account manager, unlike the field order; all three
     * share the type c_2, so a swapped argument in create compiles and only fails as a cast in
     * get.
     */
    private SyncAdapterImpl_Factory(c_2 contextProvider, c_2 settingsProvider, c_2 driveAccountManagerProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.driveAccountManagerProvider = driveAccountManagerProvider;
    }

    public static SyncAdapterImpl_Factory create(c_2 contextProvider, c_2 settingsProvider, c_2 driveAccountManagerProvider) {
        return new SyncAdapterImpl_Factory(contextProvider, settingsProvider, driveAccountManagerProvider);
    }

    public static SyncAdapterImpl newInstance(Context context, VaultLocation vaultLocation, DriveAccountManager driveAccountManager) {
        return new SyncAdapterImpl(context, vaultLocation, driveAccountManager);
    }

    @Override
    public SyncAdapterImpl get() {
        return newInstance((Context) this.contextProvider.get(), (VaultLocation) this.settingsProvider.get(), (DriveAccountManager) this.driveAccountManagerProvider.get());
    }
}
