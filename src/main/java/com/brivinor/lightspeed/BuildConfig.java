package com.brivinor.lightspeed;

/**
 * The build's own constants: which edition this is.
 */
public final class BuildConfig {

    public static final Config.VERSION APP_VERSION = Config.VERSION.FREE;

    private BuildConfig() {
    }
}
