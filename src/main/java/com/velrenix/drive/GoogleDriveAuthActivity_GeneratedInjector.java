package com.velrenix.drive;

/**
 * Injects GoogleDriveAuthActivity; the activity's component (DriveAuthActivityComponent)
 * implements it.
 */
public interface GoogleDriveAuthActivity_GeneratedInjector {
    void injectGoogleDriveAuthActivity(GoogleDriveAuthActivity activity);
}
