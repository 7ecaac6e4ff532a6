/*
 * Holds defaultValue, fixed at zero when the class is first initialized.
 */
package com.brivinor.lightspeed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheRegistry {

    public static final int defaultValue;

    static {
        defaultValue = 0;
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }
}
