package com.brivinor.lightspeed;

import java.io.File;

/**
 * Build switches and well-known folders that the older screens read.
 */
public final class Config {

    /**
     * The editions of the app; BuildConfig.APP_VERSION names the one that is built.
     */
    public enum VERSION {
        FREE,
        PRO,
        BETA
    }

    /**
     * Online backup is part of the subscription, not free.
     */
    public static final boolean ENABLE_FREE_CLOUD = false;

    /**
     * The vault lives in shared storage (Documents/Vaulty on a storage root), not in the app's
     * private files folder.
     */
    public static final boolean USE_ANDROID_10_STORAGE = false;

    public static final File PATH_DCIM = StoragePaths.dcimDir;

    private Config() {
    }
}
