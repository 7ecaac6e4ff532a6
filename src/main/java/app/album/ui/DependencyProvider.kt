/*
 * Produces one of several app-wide objects, chosen by the index passed at construction: grid
 * detail dimensions, a Coil memory cache sized from the process memory class, a Coil disk cache
 * sized from storage capacity, or a side effect that starts a MediaExportTask. Each invoke call
 * builds a new result, so a caller that needs one shared instance must keep it.
 */
package app.album.ui

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StatFs
import com.velrenix.SyncWorker
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import java.io.File
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import okio.FileSystem
import okio.Path
import app.provider.MediaExportTask

class DependencyProvider(val context: Context, val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        // Indices 0 and 1 return pixel sizes as Int, which callers read through a cast to Number.
        0 -> context.resources.getDimensionPixelSize(R.dimen.media_grid_details_width)
        1 -> context.resources.getDimensionPixelSize(R.dimen.media_grid_details_height)
        // The memory cache limit is 35% of the heap class. For example, memoryClass 256 gives 256
        // * 1048576 = 268435456 bytes, and 35% of that truncates to 93952409 bytes.
        4 -> {
            val provider = App.Companion
            val totalMemoryMB = try {
                val activityManager = context.getSystemService(ActivityManager::class.java)!!
                // With the large-heap flag set, the larger heap class applies; any exception while
                // reading either value falls back to 256 MB.
                val isLargeHeap = (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0
                if (isLargeHeap) activityManager.largeMemoryClass else activityManager.memoryClass
            } catch (e: Exception) {
                256
            }

            val memoryBytes = totalMemoryMB * 1048576L
            val maxCacheBytes = (memoryBytes * 0.35).toLong()

            MemoryCache.Builder().maxSizeBytes(maxCacheBytes).build()
        }
        5 -> {
            val provider = App.Companion
            val fileSystem = FileSystem.SYSTEM
            val pathFactory = Path.Companion
            val baseDir = context.cacheDir
            // Resolves the relative name image_cache under cacheDir, adding a separator only when
            // the parent path doesn't already end with one.
            val cacheDir = File("image_cache").let { relativePath ->
                if (relativePath.isAbsolute) {
                    relativePath
                } else {
                    val parentPath = baseDir.toString()
                    val separator = File.separatorChar
                    if (parentPath.isEmpty() || parentPath.endsWith(separator)) {
                        File(parentPath + relativePath)
                    } else {
                        File(parentPath + separator + relativePath)
                    }
                }
            }
            val cachePath = with(pathFactory) { cacheDir.absolutePath.toPath() }
            val cachePathRoot = cachePath ?: throw IllegalStateException("directory == null")

            val availableBytes = try {
                val diskFile = cachePathRoot.toFile()
                // The directory is created first because StatFs needs an existing path; a StatFs
                // failure lands in the catch and yields the 10MB fallback.
                diskFile.mkdir()

                val stat = StatFs(diskFile.absolutePath)
                val totalBytes = stat.blockCountLong * stat.blockSizeLong

                // 15% of the storage, kept between 10MB and 250MB
                (totalBytes * 0.15).toLong().coerceIn(
                    10L * 1024L * 1024L,            // Minimum 10MB
                    250L * 1024L * 1024L            // Maximum 250MB
                )
            } catch (e: Exception) {
                10L * 1024L * 1024L // Fallback of 10MB
            }

            DiskCache.Builder().directory(cachePathRoot).fileSystem(fileSystem).maxSizeBytes(availableBytes).build()
        }
        6 -> {
            // Index 6 is run only for its side effect and returns Unit; indices 2 and 3 fall
            // through to the else branch and throw, like any other unlisted value.
            MediaExportTask(context).execute(null, null)
            Unit
        }
        else -> throw IllegalArgumentException("kind $index")
    }
}
