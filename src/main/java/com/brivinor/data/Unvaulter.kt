/*
 * Copies vault items out to a destination folder and then waits until they are recorded. unvault
 * hands each item to an UnvaultWorker and polls itemQueue every 200 ms on the calling thread,
 * which it blocks until everything finishes. Ordinary items are updated at once through an
 * AsyncMediaUpdater. Items with isSpecialFormat wait in pendingItems until a MediaQuery result has
 * the same file, and only these matches advance completedCount and the progress bar. A 10,000 ms
 * window, reset on each match, bounds the wait; when it lapses with items still unmatched, the
 * indexer is reconnected once.
 */
package com.brivinor.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.compat.CompatFlags
import app.compat.ScopedStorageFlags
import app.dialog.MessageLevel
import app.dialog.ProgressDialogController
import app.fileops.DocumentFileCache
import app.io.MediaScanWorker
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.VaultMediaItem
import app.provider.AsyncMediaUpdater
import app.provider.CompletedItem
import app.provider.UnvaultWorker
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageMode
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class Unvaulter(
        val activity: AppCompatActivity,
        private val destinationMount: File,
        val progressListener: ProgressDialogController?) {
    val indexer: MediaScanWorker
    private val pendingItems: ArrayList<CompletedItem> = ArrayList()
    val itemQueue: LinkedBlockingQueue<CompletedItem> = LinkedBlockingQueue()
    /**
     * Incremented only when a pending special-format item is matched, and divided by pendingCount
     * to give a percentage.
     */
    val completedCount: AtomicInteger = AtomicInteger(0)
    /**
     * Set in unvault to items.size plus the number of special-format items. For example, 4 items
     * with 1 special give 5.
     */
    var pendingCount: Int = 0
    private val worker: UnvaultWorker
    private val storage: StorageMode
    val destinationDir: File
        get() = destinationMount

    init {
        val storageProvider: StorageProvider by lazy { DeviceStorageModule.dispatchStorage.get() as StorageProvider }
        // The storage mode found for destinationMount decides below whether the indexer is
        // connected.
        storage = (storageProvider as DeviceStorage).getStorageMode(activity.contentResolver, destinationMount)
        indexer = MediaScanWorker(activity, false)
        // Created last, after storage and indexer are set, because it receives this Unvaulter.
        worker = UnvaultWorker(this)
    }

    @SuppressLint("InvalidWakeLockTag", "WakelockTimeout")
    @Throws(InterruptedException::class)
    fun unvault(items: ArrayList<VaultMediaItem>) {
        val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vaulty:Unvaulting Items")
        // The wake lock times out after 60,000 ms, even if the wait loop is still running.
        wakeLock.acquire((1000 * 60).toLong())
        // A total of 100 makes each setProgress value a percentage.
        progressListener?.setTotal(100)
        val modeItems = items.filter { item -> item.isSpecialFormat }
        val itemsSeen = modeItems.size
        pendingCount = items.size + itemsSeen
        for (item in items) {
            worker.enqueue(item)
        }

        // The worker is asked to stop once every item has been enqueued, and the loop below keeps
        // waiting while its thread is still alive.
        worker.requestStop()
        // In NORMAL mode the indexer connects when forceScan is set or when isTargetingSdk30Copy
        // holds. CONTENT_PROVIDER and READ_ONLY never connect here, and STORAGE_ACCESS_FRAMEWORK
        // connects only when scanOnAndroid30 is set.
        when(storage){
            StorageMode.NORMAL -> {
                if(!ScopedStorageFlags.forceScan && CompatFlags.isTargetingSdk30Copy(App.getContext())){
                    indexer.connect()
                }else if(ScopedStorageFlags.forceScan){
                    indexer.connect()
                }
            }

            StorageMode.CONTENT_PROVIDER ->{

            }
            StorageMode.STORAGE_ACCESS_FRAMEWORK -> if(ScopedStorageFlags.scanOnAndroid30){
                indexer.connect()
            }
            StorageMode.READ_ONLY -> {

            }
        }
        val mediaItemUpdater = AsyncMediaUpdater(App.getContext(), true)
        val docs = DocumentFileCache()
        val sevenSecTimeout: Long = 1000 * 10

        val query = MediaQuery(-1)
        // The media list is queried once, before the loop; MediaCache refills it whenever the
        // media index reloads, so pending items are matched against the current index.
        val queryResults = MediaManager.queryMedia(query)

        // The deadline starts now and is moved forward on every matched item and on every indexer
        // reconnect.
        var endTime = System.currentTimeMillis() + sevenSecTimeout
        var runComplete = false
        var unFinished = 0
        do {
            Thread.sleep(200)
            var item: CompletedItem? = null
            // Drain everything the worker has finished so far.
            do {
                item = itemQueue.poll()
                if (item == null) {
                    break
                }

                var itemx = item.mediaItem;
                if (itemx.isSpecialFormat) {
                    pendingItems.add(item)
                } else {
                    // Ordinary items are finalized as soon as they come off the queue, and they do
                    // not change completedCount.
                    itemx.setDeletedAt(-1)
                    val file = itemx.getFile()!!
                    if (docs.removeFile(file)) {
                        itemx.setMissingAt(System.currentTimeMillis())
                    }
                    mediaItemUpdater.enqueue(itemx)
                }
            } while(item != null)

            // Items in special formats are only done once the media index knows their file.
            unFinished = 0
            // unFinished counts the items that were not done at the start of this pass, so an item
            // matched during this pass is still counted until the next round.
            for(pending in pendingItems){
                if(!pending.done){
                    unFinished +=1
                }

                for(result in queryResults){
                    if(result.file == pending.file){
                        if(!pending.done){
                            pending.done = true
                            // Each match extends the wait by another full window.
                            endTime = System.currentTimeMillis() + sevenSecTimeout
                            var itemx = pending.mediaItem
                            itemx.setDeletedAt(-1)
                            val file = itemx.getFile()!!
                            if (docs.removeFile(file)) {
                                itemx.setMissingAt(System.currentTimeMillis())
                            }

                            mediaItemUpdater.enqueue(itemx)
                            val countSoFar = completedCount.incrementAndGet()
                            // For example, with 3 matches out of a pendingCount of 5, the progress
                            // is 3 * 100 / 5 = 60.
                            val progress = countSoFar * 100 / pendingCount
                            progressListener?.setProgress(progress)
                        }
                        break
                    }
                }
            }

            runComplete = endTime < System.currentTimeMillis()
            // The indexer is reconnected only when its connection is null, and this also reopens
            // the window.
            if(unFinished > 0 && runComplete && indexer.connection == null){
                endTime = System.currentTimeMillis() + sevenSecTimeout
                indexer.connect()
                runComplete = false
            }

            val thread = worker.thread
            // A null worker thread counts as finished. The loop goes on while the worker is alive
            // or while unmatched items remain within the window.
            if((thread?.isAlive ?: false) || (unFinished > 0 && !runComplete)){
                continue
            }

            break
        }while(true)

        // Special-format items that were never matched lead to an error dialog and a recorded
        // Crashlytics exception.
        if(unFinished > 0){
            val level = MessageLevel.Error
            val negativeText: Number = 2132017757
            val onNegative: () -> Unit = {}
            val builder = AlertDialog.Builder(activity)
            val view = TextView(activity)
            view.setText(2132017823)
            view.movementMethod = LinkMovementMethod.getInstance()
            // The icon is picked by the ordinal of MessageLevel.Error.
            when (level.ordinal) {
                0 -> builder.setIcon(android.R.drawable.ic_dialog_alert)
                1 -> builder.setIcon(android.R.drawable.ic_dialog_alert)
                2 -> {}
                3 -> builder.setIcon(2131231209)
                else -> throw NoWhenBranchMatchedException()
            }
            val horizontalPadding = activity.resources.getDimensionPixelSize(2131165361)
            val verticalPadding = activity.resources.getDimensionPixelSize(2131165362)
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            builder.setView(view)
            builder.setNegativeButton(negativeText.toInt()) { _, _ -> onNegative() }
            // The dialog is posted to the UI thread and is skipped if the activity is finishing.
            App.runOnUIThread { if (!activity.isFinishing) builder.show() }
            FirebaseCrashlytics.getInstance().recordException(Throwable("Failed to index items when unvaulting"))
        }
        // Queued updates are flushed before Provider.notifyChange, so observers reload after the
        // writes have been submitted.
        indexer.disconnect()
        mediaItemUpdater.flush()
        Provider.notifyChange()
        progressListener?.dismiss()

        try{
            // Releasing a wake lock that has already timed out throws a RuntimeException, which is
            // caught and ignored here.
            wakeLock.release()
        }catch (r: RuntimeException){

        }
    }
}
