package app.compat

import com.brivinor.lightspeed.App

/**
 * Build flags of the storage handling.
 */
object ScopedStorageFlags {
    /**
     * True in a debuggable build.
     */
    @JvmField
    val DEBUG: Boolean = App.debuggable

    @JvmField
    val RELEASE: Boolean = !DEBUG

    /**
     * The old per-volume access request (StorageVolume.createAccessIntent), which Android 10 and
     * later no longer offer; the storage access framework is used instead.
     */
    @JvmField
    val COMPAT_ENABLED: Boolean = false

    /**
     * Files outside the app's folders are reached through the storage access framework once the
     * app targets Android 11.
     */
    @JvmField
    val SCOPED_STORAGE_ENABLED: Boolean = true

    @JvmField
    val isEnabled: Boolean = SCOPED_STORAGE_ENABLED

    /**
     * Have the media scanner index unhidden files even where the media store would see them
     * anyway.
     */
    @JvmField
    val forceScan: Boolean = false

    /**
     * Scan unhidden files that were written through the storage access framework (Android 11 and
     * later).
     */
    @JvmField
    val scanOnAndroid30: Boolean = true
}
