package com.brivinor.lightspeed

import android.content.Context
import app.media3.VaultMediaItem

/**
 * The imports of one scan: each item that the scan finds new gets its row through a
 * VaultImportWorker; count says how many were handed over so far.
 */
class ImportProgress(context: Context) {

    private val worker = VaultImportWorker(context)

    var count = 0
        private set

    fun importItem(item: VaultMediaItem) {
        worker.enqueue(item)
        count++
    }

    /**
     * Waits until every handed-over item has its row.
     */
    fun finish() {
        worker.awaitFinish()
    }
}
