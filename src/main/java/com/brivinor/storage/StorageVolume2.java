/*
 * Wraps a platform StorageVolume, forwarding most calls directly and reaching getPathFile and
 * getUserLabel by reflection. equals and hashCode delegate to the wrapped volume, so wrappers of
 * equal volumes compare and hash alike.
 */
package com.brivinor.storage;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageVolume;

import androidx.annotation.Nullable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class StorageVolume2
{
    /**
     * Set once by the package-private constructor, so only code in this package builds wrappers.
     */
    private final StorageVolume v;

    StorageVolume2(StorageVolume v)
    {
        this.v = v;
    }

    public String getPath()
    {
        return getPathFile().toString();
    }

    /**
     * The method is looked up by name at runtime; any reflection failure prints a stack trace and
     * yields null.
     */
    public File getPathFile()
    {
        File f = null;
        try {
            f = (File) v.getClass().getMethod("getPathFile").invoke(v);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return f;
    }

    public boolean isPrimary()
    {
        return v.isPrimary();
    }

    public boolean isRemovable()
    {
        return v.isRemovable();
    }

    public boolean isEmulated()
    {
        return v.isEmulated();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj instanceof StorageVolume2)
            return v.equals(((StorageVolume2) obj).v);
        return false;
    }

    public String getUuid() {
        return v.getUuid();
    }
    public String getDescription(Context ctx){
        return v.getDescription(ctx);
    }

    @Override
    public String toString() {
        return v.toString();
    }

    /**
     * Uses the same reflective lookup as getPathFile and returns null on failure.
     */
    public String getUserLabel()
    {
        String s = null;
        try {
            s = (String) v.getClass().getMethod("getUserLabel").invoke(v);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    public Intent createAccessIntent(@Nullable String directoryName)
    {
        return v.createAccessIntent(directoryName);
    }

    @Override
    public int hashCode() {
        return v.hashCode();
    }

    public String getState()
    {
        return v.getState();
    }
}
