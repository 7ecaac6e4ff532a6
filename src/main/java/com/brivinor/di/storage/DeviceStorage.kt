package com.brivinor.di.storage

import android.content.ContentResolver
import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import java.io.File
import java.io.IOException

/**
 * The device's storage volumes, as the storage binding of the app graph: the shared storage of the
 * primary volume and every removable volume the app can see.
 */
class DeviceStorage(private val context: Context) : StorageProvider {

    /**
     * The root of each volume, primary first. A removable volume is found through the app's own
     * folder on it ("<root>/Android/data/<package>/files").
     */
    fun getStorageRoots(): ArrayList<File> {
        synchronized(cache) {
            if (cache.isEmpty()) {
                cache.addAll(readStorageRoots())
            }
            return ArrayList(cache)
        }
    }

    /**
     * The storage roots as last read; cleared where they may have changed (a storage permission
     * granted), so that the next call reads them again.
     */
    private val cache = ArrayList<File>()

    override fun getCache(): MutableList<File> = cache

    private fun readStorageRoots(): ArrayList<File> {
        val roots = ArrayList<File>()
        roots.add(Environment.getExternalStorageDirectory())
        for (dir in context.getExternalFilesDirs(null)) {
            if (dir == null) continue
            val path = dir.absolutePath
            val index = path.indexOf("/Android/data/")
            val root = if (index > 0) File(path.substring(0, index)) else continue
            if (roots.none { same(it, root) }) {
                roots.add(root)
            }
        }
        return roots
    }

    override fun getRoots(): List<File> = getStorageRoots()

    fun storageRoots(): ArrayList<File> = getStorageRoots()

    /**
     * The same roots, for Kotlin callers that read them as a property.
     */
    val roots: ArrayList<File>
        @JvmName("rootList") get() = getStorageRoots()

    override fun getRootLabel(root: File, context: Context): String = getStorageName(root, context)

    /**
     * The path without the storage root that holds it ("/storage/emulated/0/DCIM/a.jpg" gives
     * "DCIM/a.jpg"), so that a restored item finds its folder on whichever volume it goes back
     * to; a path on no root comes back unchanged.
     */
    fun toRelativePath(path: String): String {
        for (root in getStorageRoots()) {
            val prefix = root.absolutePath + File.separator
            if (path.startsWith(prefix, ignoreCase = true)) {
                return path.substring(prefix.length)
            }
        }
        return path
    }

    /**
     * How files in dir can be written (getStorageMode under the name the media items use).
     */
    fun getAccessMode(contentResolver: ContentResolver, dir: File?): StorageMode = getStorageMode(contentResolver, dir)

    /**
     * Bytes free for the app on the volume that holds file; the nearest existing parent is asked
     * when file does not exist yet. 0 when no parent exists.
     */
    fun getAvailableSpace(file: File?): Long {
        val existing = nearestExisting(file) ?: return 0L
        return existing.usableSpace
    }

    fun availableBytes(file: File?): Long = getAvailableSpace(file)

    fun getFreeSpace(file: File?): Long = getAvailableSpace(file)

    /**
     * The roots that media can be written to, directly or through the storage access framework.
     */
    val volumes: List<File>
        get() = getStorageRoots().filter { getStorageMode(context.contentResolver, it) != StorageMode.READ_ONLY }

    /**
     * The name the user knows the volume of mount by ("Internal shared storage", "SD card" ...),
     * or the folder's own name when the system has none.
     */
    fun getStorageName(mount: File, context: Context): String {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
        val volume = try {
            storageManager?.getStorageVolume(mount)
        } catch (e: Exception) {
            null
        }
        return volume?.getDescription(context) ?: mount.name
    }

    fun getMountName(mount: File, context: Context): String = getStorageName(mount, context)

    /**
     * How files in dir can be written: directly, through a folder the user granted with the
     * storage access framework, or not at all.
     */
    fun getStorageMode(contentResolver: ContentResolver, dir: File?): StorageMode {
        val existing = nearestExisting(dir) ?: return StorageMode.READ_ONLY
        if (existing.isDirectory && existing.canWrite()) {
            return StorageMode.NORMAL
        }
        val root = getStorageRoots().firstOrNull { isUnder(existing, it) }
        if (root != null) {
            val volumeName = if (same(root, Environment.getExternalStorageDirectory())) "primary" else root.name
            val relative = canonical(existing).removePrefix(canonical(root)).trim('/')
            for (permission in contentResolver.persistedUriPermissions) {
                if (!permission.isWritePermission) continue
                val treeId = try {
                    DocumentsContract.getTreeDocumentId(permission.uri)
                } catch (e: Exception) {
                    continue
                }
                val parts = treeId.split(":", limit = 2)
                if (parts.size != 2 || !parts[0].equals(volumeName, ignoreCase = true)) continue
                val granted = parts[1].trim('/')
                if (granted.isEmpty() || relative.equals(granted, ignoreCase = true) ||
                    relative.startsWith("$granted/", ignoreCase = true)) {
                    return StorageMode.STORAGE_ACCESS_FRAMEWORK
                }
            }
        }
        return StorageMode.READ_ONLY
    }

    /**
     * A vault folder's path as the vault records its items' places: below the storage root that
     * holds it ("/storage/emulated/0/DCIM/Trips" gives "/DCIM/Trips"), so that it resolves on
     * whichever volume an item goes back to; a path on no root comes back unchanged.
     */
    fun resolveStoragePath(path: String): String {
        val relative = toRelativePath(path)
        return if (relative == path) path else File.separator + relative
    }

    private fun nearestExisting(file: File?): File? {
        var current: File? = file
        while (current != null && !current.exists()) {
            current = current.parentFile
        }
        return current
    }

    private fun isUnder(file: File, root: File): Boolean {
        val rootPath = canonical(root)
        val filePath = canonical(file)
        return filePath == rootPath || filePath.startsWith(rootPath + File.separator)
    }

    private fun same(a: File, b: File): Boolean = canonical(a) == canonical(b)

    private fun canonical(file: File): String = try {
        file.canonicalPath
    } catch (e: IOException) {
        file.absolutePath
    }
}
