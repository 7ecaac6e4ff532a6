package com.brivinor.lightspeed

import android.content.Context
import app.dialog.ProgressDialogManager
import app.fileops.DocumentFileCache
import app.media3.VaultMediaItem
import app.media3.r_2
import app.dialog.ProgressDialogController
import com.brivinor.data.Provider
import com.brivinor.data.Vaulter
import com.brivinor.di.settings.VaultLocation
import com.velrenix.SyncWorkerEntryPoint
import dagger.hilt.android.EntryPointAccessors
import permissions.RuntimePermissions
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The full scan of the vault's data folder: every ".vdata" file that the provider does not list yet
 * (restored, downloaded or written by the camera) gets its row back, and the trash's expired items
 * go (see [VaultDataImporter]). Runs on a background thread, one run at a time.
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
         * One full scan, on the calling thread; returns at once while another one runs. Every
         * ".vdata" file under the vault's data folder goes through a [VaultDataImporter]. A scan
         * that completes while a full scan is asked for ("fullscan_required") clears that, so the
         * Drive sync may run again, and queues a sync.
         */
        @JvmStatic
        fun runImport(context: Context) {
            if (!importing.compareAndSet(false, true)) {
                return
            }
            try {
                val progress = ProgressDialogManager.createMessage(R.string.import_progress_dialog_importing, false)
                val importer = VaultDataImporter(progress, System.currentTimeMillis(), DocumentFileCache())
                settings().getDataDirectory().walkTopDown()
                    .filter { it.isFile && it.name.endsWith(".vdata") }
                    .forEach { importer.enqueue(it) }
                importer.awaitFinish()
                progress.dismiss()
                Provider.notifyChange()
                if (settings().getBoolean("fullscan_required", true)) {
                    settings().putBoolean("fullscan_required", false)
                    EntryPointAccessors.fromApplication(context, SyncWorkerEntryPoint::class.java).getSyncAdapter().queueSync(context)
                }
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
