/*
 * Exposes ScopedStorageFlags build flags under several names and tests whether a Context runs with
 * scoped storage: the flag must be set and targetSdkVersion must be at least 30, so a target of 29
 * gives false. Java callers see isTargetingSdk30 as targetsSdk30.
 */
package app.compat

import android.content.Context

object CompatFlags {

    val DEBUG = ScopedStorageFlags.DEBUG
    val isDebug = DEBUG
    val RELEASE = ScopedStorageFlags.RELEASE
    val isCompatEnabled = RELEASE && ScopedStorageFlags.COMPAT_ENABLED

    val Context.isTargetingSdk30
        get() = ScopedStorageFlags.SCOPED_STORAGE_ENABLED &&
            applicationInfo.targetSdkVersion >= 30

    val Context.usesScopedStorage
        get() = ScopedStorageFlags.SCOPED_STORAGE_ENABLED &&
            applicationInfo.targetSdkVersion >= 30

    val isRelease = RELEASE

    @JvmStatic
    @JvmName("targetsSdk30")
    fun isTargetingSdk30(context: Context): Boolean = context.isTargetingSdk30

    @JvmStatic
    fun isTargetingSdk30Copy(context: Context): Boolean = context.usesScopedStorage
}
