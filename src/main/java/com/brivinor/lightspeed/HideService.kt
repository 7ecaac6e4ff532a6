/*
 * Holds vault file actions that the app calls through the companion: sharing selected items,
 * showing an out-of-space dialog and deleting items, plus a shared halt flag. The service instance
 * itself only starts a low-priority cleaner thread on creation when the cleaner setting is on, and
 * refuses binding. shareFiles turns media items into files, copying vault items to an export
 * folder and passing gallery items through, then logs counts, dismisses progress and reports a
 * full disk once. deleteItems holds a partial wake lock while deleting and always releases it and
 * dismisses the progress dialog in finally.
 */
package com.brivinor.lightspeed

import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.widget.Toast
import background.BackgroundRunnable
import cleaner.CleanerSettings
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.dialog.OutOfSpaceDialog
import app.dialog.ProgressDialogController
import eventlog.ActivityLog
import app.fileops.StorageEntry
import fileops.VaultFileOps
import app.fileops.DocumentFileCache as VaultFileStore
import app.media3.RecycleState
import app.media3.VaultMediaItem
import app.io.MediaScanWorker
import app.base.BaseActivity
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class HideService : Service() {

    /**
     * Looked up on first use in onCreate, not when the service is constructed.
     */
    private val cleanerSettings: CleanerSettings by lazy {
        CleanerSettings.getInstance()
    }

    override fun onCreate() {
        if (cleanerSettings.isEnabled()) {
            // Runs only if the cleaner setting is enabled at service creation, at minimum priority
            // so it yields to other work.
            val t = Thread(BackgroundRunnable(28, this), "cleaner")
            t.priority = Thread.MIN_PRIORITY
            t.start()
        }
    }

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * The companion as the Java callers read it.
         */
        @JvmField
        val companion: Companion = this

        /**
         * Starts false and the getter always hands out this same instance, so one thread can set
         * it while another polls it.
         */
        private val haltService = AtomicBoolean(false)

        fun getHaltService(): AtomicBoolean {
            return haltService
        }

        /**
         * Convenience overload that always dismisses the progress dialog when done.
         */
        fun shareFiles(items: ArrayList<VaultMediaItem>, activityRef: WeakReference<BaseActivity>, progressDialogDetails: ProgressDialogController, settings: AppSettings) : ArrayList<File> {
            return shareFiles(items, activityRef, true, progressDialogDetails, settings)
        }

        /**
         * Returns files in item order, leaving out vault items whose copy failed; settings must be
         * an AppSettingsImpl whenever a vault item is present, since that branch casts it.
         * Example: three items, two in the vault (one copy fails with NoSpaceLeft) and one in the
         * gallery, yield two files, log one vault and one gallery share, and show one storage-full
         * toast.
         */
        fun shareFiles(items: ArrayList<VaultMediaItem>, activityRef: WeakReference<BaseActivity>, hideDialogWhenDone: Boolean, progressDialogDetails: ProgressDialogController, settings: AppSettings) : ArrayList<File> {
            val files = ArrayList<File>()
            var filesFromVault = 0
            var filesFromMainStorage = 0
            var sdFull = false
            // Error callback passed to copyFile that ignores whatever it receives.
            val errorBox: (Int) -> Unit = { }

            // Get Files
            for (item in items) {
                // Vault items are copied out; other items are shared in place and must have a
                // non-null file, or the !! below throws.
                if (item.isInVault) {
                    // The export name is the lowercased display name in one fixed folder, so two
                    // items whose names differ only by case map to the same export file.
                    val newName = item.displayName.lowercase(Locale.ENGLISH)
                    val exportFile = File(File((settings as AppSettingsImpl).getBaseDirectory(), ".sdata"), newName)
                    var newFile: File?
                    try {
                        VaultFileOps.copyFile(item, exportFile, false, errorBox, null, true)
                        newFile = exportFile
                    } catch (e: Exceptions.NoSpaceLeft) {
                        sdFull = true
                        newFile = null
                    } catch (e: IOException) {
                        newFile = null
                    }

                    if (newFile != null) {
                        files.add(newFile)
                        filesFromVault++
                    }
                } else {
                    // this file is in the filesystem, so it is shared without a copy
                    val sharedFileName = item.file!!.absolutePath
                    val itemFile = File(sharedFileName)
                    files.add(itemFile)
                    filesFromMainStorage++
                }
            }

            // final/cleanup stuff
            if (filesFromVault > 0)
                ActivityLog.log("shared $filesFromVault vault items")
            if (filesFromMainStorage > 0)
                ActivityLog.log("shared $filesFromMainStorage gallery items")
            if (hideDialogWhenDone)
                progressDialogDetails.dismiss()

            if (sdFull) {
                toastSDFull(activityRef)
            }

            return files
        }

        /**
         * Does nothing if the activity has already been collected; the WeakReference keeps this
         * call from holding the activity alive.
         */
        private fun toastSDFull(activityRef: WeakReference<BaseActivity>) {
            val activity = activityRef.get()
            if (activity != null) {
                // switch to the UI thread for the toast
                activity.runOnUiThread {
                    showSdFullToast(activity)
                }
            }
        }

        private fun showSdFullToast(activity: BaseActivity) {
            Toast.makeText(activity, R.string.storage_full, Toast.LENGTH_LONG).show()
        }

        /**
         * Sums the failed entries' lengths on the calling thread, then builds and shows the dialog
         * on the UI thread; outOfSpaceFailures must be non-empty because its first entry is read.
         * Example: two failures of 300 and 700 bytes give failCount 2 and totalSize 1000.
         */
        fun showOutOfSpaceDialog(activity: BaseActivity, unvaultDestinationMount: File, outOfSpaceFailures: ArrayList<StorageEntry>, storage: StorageProvider) {
            val deviceStorage = storage as DeviceStorage
            val defaultMount = deviceStorage.getMountName(unvaultDestinationMount, activity)
            val unvaultDestinationFree = deviceStorage.getFreeSpace(File(unvaultDestinationMount.path))
            val failCount = outOfSpaceFailures.size
            var totalSizeBytes : Long = 0
            for (item in outOfSpaceFailures) {
                totalSizeBytes += item.getLength(false)
            }
            val totalSize = totalSizeBytes
            activity.runOnUiThread {
                // Only the first failure's name decides: ending in .vdata makes willReduceCount
                // false, any other name true.
                val willReduceCount = !outOfSpaceFailures[0].getName2().endsWith(".vdata")
                val dlg = OutOfSpaceDialog.getOutOfSpaceDialog(activity, failCount, willReduceCount, defaultMount, unvaultDestinationFree, totalSize)

                //Display the dialog
                if (!activity.isFinishing) {
                    dlg.show()
                }
            }

        }

        /**
         * selectedItems must be non-empty, because its first item supplies the logged collection
         * name and picks the branch for the whole list, and cr must be non-null or the !! calls
         * throw.
         */
        fun deleteItems(context: Context, cr: ContentResolver?, selectedItems: ArrayList<VaultMediaItem>, progressDialog: ProgressDialogController) {
            var problemsCount = 0
            val totalItems = selectedItems.size
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vaulty:Removing Items")
            try {
                // The wake lock times out after 60,000 ms even if release is never reached.
                wl.acquire((60 * 1000).toLong())
                val fromCollection = " items from collection " + selectedItems.iterator().next().collection
                ActivityLog.log("deleting $totalItems$fromCollection")

                if (selectedItems[0].isInVault) {
                    // clean vault
                    val deleteResults = IntArray(selectedItems.size)
                    for (item in selectedItems) {
                        // Items already recycled are removed from the vault; others go through
                        // delete with no store.
                        if (item.trashState == RecycleState.RECYCLED) {
                            item.removeFromVault(cr!!)
                        } else {
                            item.delete(cr!!, null)
                        }
                    }

                    problemsCount = selectedItems.size
                } else {
                    // A media scan worker exists only on API 29; elsewhere scanner stays null and
                    // the scanner calls below are skipped.
                    val scanner = if (Build.VERSION.SDK_INT == 29)
                        MediaScanWorker(context, true)
                    else
                        null

                    // One store instance is shared by every deletion in this loop.
                    val qp = VaultFileStore()
                    var i = 1
                    for (item in selectedItems) {
                        // Progress is 1-based: the first item sets 1 and the last sets the list
                        // size.
                        progressDialog.setProgress(i++)

                        item.delete(cr!!, qp)

                        scanner?.addFile(item.file)
                        problemsCount++
                    }
                    scanner?.finish()
                }
                ActivityLog.log("deleted $problemsCount$fromCollection")
            } finally {
                // release can throw if the lock is no longer held, for example after its timeout,
                // so that RuntimeException is ignored and dismissal still runs.
                try {
                    wl.release()
                } catch (ignored: java.lang.RuntimeException) {
                }
                progressDialog.dismiss()
            }
        }

    }
}
