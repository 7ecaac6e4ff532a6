/*
 * Lets a listener be registered to receive permission-result callbacks.
 */
package com.brivinor.permission;

public interface OnRequestPermissionsResultObservable {
    void registerOnRequestPermissionsResultListener(OnRequestPermissionsResultListener onRequestPermissionsResultListener);
}
