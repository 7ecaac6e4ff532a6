package com.velrenix

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import dagger.hilt.android.EntryPointAccessors.fromApplication
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The "vault sync" work that queueSync enqueues: runs one sync of the vault with the signed-in
 * Drive account.
 */
class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val entryPoint = fromApplication(applicationContext, SyncWorkerEntryPoint::class.java)
        needsSyncing.set(false)
        val account = entryPoint.getDriveAccountManager().getAccount()?.account
        if (account == null) {
            SyncStatusBroadcastReceiver.broadcastSyncCanceled(applicationContext)
            return Result.success()
        }
        return try {
            entryPoint.getSyncAdapter().onPerformSync(applicationContext, account)
            // Set again while this run went on: a change was queued or pushed, so the work runs
            // once more after the backoff.
            if (needsSyncing.get()) Result.retry() else Result.success()
        } catch (e: IOException) {
            e.printStackTrace()
            Result.retry()
        }
    }

    companion object {
        /**
         * Set whenever a sync is wanted; cleared when a run starts.
         */
        @JvmField
        val needsSyncing = AtomicBoolean(false)
    }
}
