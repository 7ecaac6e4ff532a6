package com.velrenix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Sends sync progress, completion, cancellation and errors to in-app receivers as broadcasts. Each
 * static helper builds an intent with the same action, limits it to this app's package, and puts a
 * type code and any numbers as extras. Subclasses register for the action and implement
 * displayUpdate, which onReceive calls with the extras read back. Status codes and error codes
 * travel in the same type extra, so all of 0–7 must stay distinct.
 */
abstract class SyncStatusBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val UPDATE_SYNC_STATUS_TYPE_SYNCED = 0
        const val UPDATE_SYNC_STATUS_TYPE_UPLOADING = 1
        const val UPDATE_SYNC_STATUS_TYPE_DOWNLOADING = 2

        /**
         * Error codes continue the status numbering because a receiver tells them apart only by
         * this one value.
         */
        const val UPDATE_SYNC_ERROR_OUT_OF_SPACE_IN_CLOUD = 3
        const val UPDATE_SYNC_ERROR_OUT_OF_SPACE_ON_DEVICE = 4
        const val UPDATE_SYNC_STATUS_TYPE_SYNCING = 5
        const val UPDATE_SYNC_STATUS_TYPE_CANCELED = 6
        const val UPDATE_SYNC_ERROR_PARTIAL_FAILURE = 7

        const val ACTION_UPDATE_SYNC_STATUS = "com.zaldavio.vaulty.ACTION_UPDATE_SYNC_STATUS"
        private const val EXTRA_UPDATE_SYNC_STATUS_TYPE = "extra_update_sync_status_type"
        private const val EXTRA_UPDATE_SYNC_STATUS_TOTAL = "extra_update_sync_status_total"
        private const val EXTRA_UPDATE_SYNC_STATUS_PROGRESS = "extra_update_sync_status_progress"

        @JvmStatic
        fun broadcastUpdate(context: Context, updateType: Int, total: Long, progress: Long) {
            Intent().apply {
                action = ACTION_UPDATE_SYNC_STATUS
                // Setting the package limits delivery to receivers inside this app.
                `package` = context.packageName
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TYPE, updateType)
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TOTAL, total)
                putExtra(EXTRA_UPDATE_SYNC_STATUS_PROGRESS, progress)
            }.also { context.sendBroadcast(it) }
        }

        @JvmStatic
        fun broadcastSyncedUpdate(context: Context) {
            Intent().apply {
                action = ACTION_UPDATE_SYNC_STATUS
                `package` = context.packageName
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TYPE, UPDATE_SYNC_STATUS_TYPE_SYNCED)
            }.also { context.sendBroadcast(it) }
        }

        @JvmStatic
        fun broadcastError(context: Context, errorCode: Int, errorData: Long) {
            Intent().apply {
                action = ACTION_UPDATE_SYNC_STATUS
                `package` = context.packageName
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TYPE, errorCode)
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TOTAL, errorData)
            }.also { context.sendBroadcast(it) }
        }

        @JvmStatic
        fun broadcastSyncCanceled(context: Context) {
            Intent().apply {
                action = ACTION_UPDATE_SYNC_STATUS
                `package` = context.packageName
                putExtra(EXTRA_UPDATE_SYNC_STATUS_TYPE, UPDATE_SYNC_STATUS_TYPE_CANCELED)
            }.also { context.sendBroadcast(it) }
        }
    }

    abstract fun displayUpdate(updateType: Int, total: Long, progress: Long)

    /**
     * A missing type arrives as -1, a missing total as -1 and missing progress as 0.
     */
    override fun onReceive(context: Context, intent: Intent) {
        displayUpdate(
            intent.getIntExtra(EXTRA_UPDATE_SYNC_STATUS_TYPE, -1),
            intent.getLongExtra(EXTRA_UPDATE_SYNC_STATUS_TOTAL, -1),
            intent.getLongExtra(EXTRA_UPDATE_SYNC_STATUS_PROGRESS, 0)
        )
    }
}
