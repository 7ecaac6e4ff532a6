/*
 * Builds DriveAccountManagerImpl instances from two providers, one yielding the Context and one
 * the VaultLocation. create only wraps the providers, newInstance calls the constructor directly,
 * and get joins the two.
 */
package com.brivinor.di.sync;

import android.content.Context;

import com.brivinor.di.settings.VaultLocation;

import eb.c_2;

public final class DriveAccountManagerImpl_Factory implements c_2 {
    private final c_2 contextProvider;
    private final c_2 settingsProvider;

    private DriveAccountManagerImpl_Factory(c_2 contextProvider, c_2 settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static DriveAccountManagerImpl_Factory create(c_2 contextProvider, c_2 settingsProvider) {
        return new DriveAccountManagerImpl_Factory(contextProvider, settingsProvider);
    }

    public static DriveAccountManagerImpl newInstance(Context context, VaultLocation vaultLocation) {
        return new DriveAccountManagerImpl(context, vaultLocation);
    }

    @Override
    public DriveAccountManagerImpl get() {
        // Each call reads both providers afresh and returns a new instance; a provider that yields
        // another type fails the cast with ClassCastException.
        return newInstance((Context) this.contextProvider.get(), (VaultLocation) this.settingsProvider.get());
    }
}
