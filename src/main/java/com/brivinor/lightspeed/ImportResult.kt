package com.brivinor.lightspeed

import app.fileops.StorageEntry

/**
 * The outcome of one import into the vault (hiding, sharing into the app, moving): how many items
 * went in, failed or were skipped, and the sources that did not fit on the vault's volume.
 */
class ImportResult {
    var importedCount: Int = 0
    var failedCount: Int = 0
    var skippedCount: Int = 0

    /**
     * Sources that lie in another app's private folder (Android/data).
     */
    var androidDataCount: Int = 0

    val outOfSpace: ArrayList<StorageEntry> = ArrayList()
}
