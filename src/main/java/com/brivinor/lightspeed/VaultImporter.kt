package com.brivinor.lightspeed

import android.content.Context
import android.util.Log
import app.media3.VaultMediaItem
import app.media3.r_2
import app.dialog.ProgressDialogController
import com.brivinor.data.Provider
import com.brivinor.data.Vaulter
import com.brivinor.di.settings.VaultLocation
import dagger.hilt.android.EntryPointAccessors
import permissions.RuntimePermissions
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Brings the vault's data files into the vault provider: every ".vdata" file under the vault's data
 * folder that the provider does not list yet (restored, downloaded or written by the camera) gets
 * its row back. Runs on a background thread, one run at a time.
 */
class VaultImporter {

    /**
     * The scan requests of the settings screens: a request is taken only while no scan runs and
     * the app may read the user's media.
     */
    class ScanService {
        fun enabled(): Boolean = RuntimePermissions(App.context).hasPermissions

        /**
         * Starts a scan in the background; false when one already runs or scanning is not
         * allowed.
         */
        fun requestScan(): Boolean {
            if (!enabled() || !scanInProgress.compareAndSet(false, true)) {
                return false
            }
            Thread({
                try {
                    runImport(App.context)
                } finally {
                    scanInProgress.set(false)
                }
            }, "VaultScan").start()
            return true
        }
    }

    companion object {
        private const val TAG = "VaultImporter"

        /**
         * True while an import runs.
         */
        @JvmField
        val importing = AtomicBoolean(false)

        /**
         * True while a requested scan runs.
         */
        @JvmField
        val scanInProgress = AtomicBoolean(false)

        /**
         * Counts the rows that imports have added; readers compare it to notice new items.
         */
        @JvmField
        val generation = AtomicInteger(0)

        val scanService: Lazy<ScanService> = lazy { ScanService() }

        val settings: Lazy<ScanService> = scanService

        /**
         * The app settings of the app component.
         */
        fun settings(): VaultLocation =
            EntryPointAccessors.fromApplication(App.context, r_2::class.java).getSettings()

        fun create(context: Context, collectionId: Int = -1): app.provider.VaultImporter =
            Vaulter.create(context, collectionId)

        /**
         * One import, on the calling thread; returns at once while another one runs.
         */
        @JvmStatic
        fun runImport(context: Context) {
            if (!importing.compareAndSet(false, true)) {
                return
            }
            try {
                val dataDir = settings().getDataDirectory()
                val known = HashSet<String>()
                context.contentResolver.query(Provider.getContentUri(context), arrayOf("_data"), null, null, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        cursor.getString(0)?.let { known.add(File(it).absolutePath) }
                    }
                }
                val newFiles = dataDir.walkTopDown()
                    .filter { it.isFile && it.name.endsWith(".vdata") && it.absolutePath !in known }
                    .toList()
                if (newFiles.isEmpty()) {
                    return
                }
                val worker = VaultImportWorker(context)
                for (file in newFiles) {
                    try {
                        worker.enqueue(VaultMediaItem(file, null))
                    } catch (e: Exception) {
                        Log.w(TAG, "Skipping unreadable vault file $file", e)
                    }
                }
                worker.awaitFinish()
                Provider.notifyChange()
            } finally {
                importing.set(false)
            }
        }

        /**
         * Runs an import on a background thread.
         */
        @JvmStatic
        fun startBackground(context: Context) {
            val appContext = context.applicationContext
            Thread({ runImport(appContext) }, "VaultImporter").start()
        }

        /**
         * The intruder photo was written to the mugshots folder: it is hidden into the main vault
         * (0) like a gallery photo, its album "Mugshots", and leaves the public folder.
         */
        @JvmStatic
        fun onMediaAdded(context: Context) {
            Thread({
                StoragePaths.mugshotsDir.listFiles { file -> file.isFile && file.name.endsWith(".jpg") }?.forEach { photo ->
                    if (create(context.applicationContext, 0).importItems(arrayListOf(VaultMediaItem(photo, null)), ProgressDialogController("", true)) { Unit }.importedCount > 0) {
                        photo.delete()
                    }
                }
            }, "VaultImporter").start()
        }

        /**
         * Runs an import on a background thread and then onDone.
         */
        @JvmStatic
        fun submit(onDone: () -> Any?) {
            Thread({
                runImport(App.context)
                onDone()
            }, "VaultImporter").start()
        }
    }
}
