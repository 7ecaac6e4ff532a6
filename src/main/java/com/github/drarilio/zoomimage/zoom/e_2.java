/*
 * Creates a shared concurrent map and a copy-on-write set once at class load, only on API 36 or
 * higher, so every user must null-check them.
 */
package com.github.drarilio.zoomimage.zoom;

import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class e_2 {
    public static final ConcurrentHashMap a;
    public static final CopyOnWriteArraySet b;

    static {
        new Flags$Companion(null);
        int i = Build.VERSION.SDK_INT;
        // Both stay null below API 36.
        a = i >= 36 ? new ConcurrentHashMap<>() : null;
        b = i >= 36 ? new CopyOnWriteArraySet<>() : null;
    }
}
