package com.velrenix.drive;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.di.sync.DriveAccountManager;

/**
 * Sets the @Inject fields of GoogleDriveAuthActivity.
 */
public final class GoogleDriveAuthActivity_MembersInjector {
    private GoogleDriveAuthActivity_MembersInjector() {
    }

    public static void injectSettings(GoogleDriveAuthActivity instance, AppSettings settings) {
        instance.settings = settings;
    }

    public static void injectDriveAccountManager(GoogleDriveAuthActivity instance, DriveAccountManager driveAccountManager) {
        instance.driveAccountManager = driveAccountManager;
    }
}
