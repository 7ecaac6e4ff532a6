package com.github.drarilio.zoomimage.zoom;

import android.os.flagging.AconfigStorageReadException;

/**
 * Holds one static helper. Being abstract, it is not instantiated directly.
 */
public abstract class a_2 {
    /**
     * Returns the error code contained in the given [AconfigStorageReadException].
     *
     * @see AconfigStorageReadException#getErrorCode
     */
    public static int a(AconfigStorageReadException e) {
        return e.getErrorCode();
    }
}
