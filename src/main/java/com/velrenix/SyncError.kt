/*
 * Exception whose message says why a sync failed. The companion holds the fixed texts to pass in,
 * and some of them are written for users to read.
 */
package com.velrenix

/**
 * Overrides message so that the text passed here is returned instead of Throwable's own.
 */
class SyncError(override val message: String) : Exception() {

    companion object {
        const val JSON = "a json related error occurred"
        const val DEVICE_OUT_OF_SPACE = "device out of space"
        const val CLOUD_OUT_OF_SPACE = "Google Drive storage is full. Please free up space or upgrade your Google Drive plan."
        const val BAD_CACHE = "cache is bad"
        const val AUTH_FAILED = "Google Drive access expired. Please sign in again in Settings > Online Backup."
        const val FAILED_TO_DOWNLOAD_FILELIST = "Unable to connect to Google Drive. Please check your internet connection and try again."

        const val NOTHING_TO_SYNC = "no changes to sync"
    }
}
