/*
 * Describes one storage location as a list item: an optional VaultMediaItem, a path, a numeric
 * type and an atomic version, plus a lazily loaded label and description. Equality needs equal
 * hash, volume and version. The hash is built from the label and path and then cached. The
 * companion gives a display name, which is a fixed primary-storage string or the path's last
 * segment. It also gives a description worked out from the parent directory and whether external
 * storage is removable.
 */
package app.storage2

import android.os.Environment
import android.os.storage.StorageManager
import app.actioncenter.ServiceProvider
import app.compat.CompatFlags
import app.dispatch.CodeUtils
import app.media3.VaultMediaItem
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import com.brivinor.lightspeed.R
import entrypoint.EntryPointResolver
import lazyinit.LazyFactory
import text.StringUtils
import java.io.File
import java.io.IOException
import java.util.Observable
import java.util.concurrent.atomic.AtomicInteger

class StorageVolumeInfo : Observable {
    fun getParentDirectory(): File? {
        // Throws if path is null, and with the default empty path the parent is null.
        return File(path!!).parentFile
    }

    /**
     * A value of 0 means not yet computed, so a hash that works out to 0 is recomputed on every
     * call.
     */
    var hashCache = 0
    var volume: VaultMediaItem? = null
    var path: String? = ""

    val version = AtomicInteger(1)
    val type: Int
    val counter = AtomicInteger(0)
    /**
     * True after the File and no-argument constructors. Only the three-argument constructor sets
     * it to false.
     */
    var primary = true

    /**
     * If VaultMediaItem throws IllegalArgumentException or IOException, volume stays null and
     * construction still succeeds. The int becomes the version and type is 0.
     */
    constructor(file: File, i: Int) {
        try {
            this.volume = VaultMediaItem(file, null)
        } catch (e: IllegalArgumentException) {
        } catch (e: IOException) {
        }
        this.version.set(i)
        this.type = 0
    }

    constructor(volume: VaultMediaItem?, path: String?, type: Int) {
        this.path = path
        this.volume = volume
        this.primary = false
        this.type = type
    }

    constructor() {
        this.type = 0
    }

    /**
     * Read by getVolumeDescription, which casts its value to DeviceStorage.
     */
    val lazyStorageConfig: Lazy<StorageProvider?> =
        LazyFactory.of(ServiceProvider(11))

    fun getLabel(): String {
        // The value is cast to String, so a null label throws here.
        val value = labelLazy.value
        return value as String
    }

    val labelLazy: Lazy<String?> =
        LazyFactory.of(VolumeInfoLoader(this, 0))

    val descriptionLazy: Lazy<String?> =
        LazyFactory.of(VolumeInfoLoader(this, 1))

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is StorageVolumeInfo) return false

        // hashCode depends on label and path, so equal objects must match there as well as in
        // volume and version.
        val hashOk = other.hashCode() == hashCode()
        val volumeOk = if (volume == null) other.volume == null else volume == other.volume
        val versionOk = version.get() == other.version.get()

        if (hashOk && volumeOk && versionOk) return true
        return false
    }

    override fun hashCode(): Int {
        var h = hashCache
        if (h == 0) {
            // Bytes are signed, so non-ASCII UTF-8 bytes add negative values. For concatenated
            // bytes "ab", h goes 97, then 31*97+98 = 3105.
            val bytes = CodeUtils.concatTwo(getLabel(), path!!).toByteArray(Charsets.UTF_8)
            val length = bytes.size
            if (length == 0) {
                return 0
            }
            var j = 0
            while (j < length) {
                val c = bytes[j]
                h = (31 * h) + c
                j++
            }
            // Int arithmetic wraps on overflow, which still gives a usable hash.
            hashCache = h
        }
        return h
    }

    companion object {
        @JvmStatic
        fun getStorageComponent(): StorageProvider {
            val app = App.Companion
            // Resolves the app component from the application context and returns its storage
            // provider.
            val component = EntryPointResolver.resolve(app.context, ComponentMarker::class.java)
            return (component as AppComponentImpl).getStorage()
        }

        fun getDisplayName(info: StorageVolumeInfo): String {
            // Primary volumes share one localized name, and others use the last segment of their
            // path.
            if (info.primary) {
                val app = App.Companion
                return app.context.getString(R.string.device_primary_storage_name)
            }
            return File(info.path!!).name
        }

        fun getVolumeDescription(info: StorageVolumeInfo): String {
            val lazyConfig = info.lazyStorageConfig
            if (info.getParentDirectory() != null) {
                val file = info.getParentDirectory()
                val path = file!!.absolutePath
                val provider = lazyConfig.value as DeviceStorage
                val isRemovable = Environment.isExternalStorageRemovable()
                // Inside this branch isRemovable is false, so the last argument to replace is
                // always false. The external storage path in the parent path is passed with
                // "Internal" when more than one volume exists, and with an empty string otherwise.
                if (!isRemovable) {
                    val description = if ((lazyConfig.value as DeviceStorage).volumes.size > 1) "Internal" else ""
                    val externalStorageDir = Environment.getExternalStorageDirectory()
                    val externalPath = externalStorageDir.absolutePath
                    return StringUtils.replace(path, externalPath, description, isRemovable != false)
                }

                val appRelease = App.Companion
                val isRelease = CompatFlags.isRelease
                // Only when CompatFlags.isRelease is set is StorageManager asked for the volume's
                // own description. Otherwise, or when no volume contains the directory, the result
                // is "sdcard".
                if (isRelease) {
                    val service = appRelease.context.getSystemService("storage")
                    val parentFile = info.getParentDirectory()
                    val volume = (service as StorageManager).getStorageVolume(parentFile!!)
                    if (volume != null) {
                        val context = appRelease.context
                        return volume.getDescription(context)
                    } else {
                        return "sdcard"
                    }
                }
                return "sdcard"
            } else {
                // With no parent directory, as for the default empty path, primary volumes give an
                // empty string and others give "/".
                if (info.primary) {
                    return ""
                } else {
                    return "/"
                }
            }
        }

    }
}
