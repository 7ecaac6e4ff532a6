/*
 * Abstract callback with one no-argument method that subclasses implement to react to a permission
 * result.
 */
package com.brivinor.permission;

public abstract class OnRequestPermissionsResultListener {
    public abstract void onRequestPermissionsResult();
}
