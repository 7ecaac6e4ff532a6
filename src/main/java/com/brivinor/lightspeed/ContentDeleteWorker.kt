/*
 * Collects queued integer ids and deletes them as one batch through the context's content
 * resolver. When nothing is queued, processNext pauses for 50 ms instead of calling deleteByIds.
 */
package com.brivinor.lightspeed

import android.content.Context
import content.deleteByIds
import app.io.QueueProcessor

class ContentDeleteWorker(
    val context: Context
) : QueueProcessor<Int>() {

    init {
        // start2 is called with a fixed name as soon as the worker is constructed, so no separate
        // start call is made by users of this class.
        start2("AsyncContentProviderDeleter")
    }

    override fun onStop() {
    }

    override fun processNext() {
        // The size is read once, so the array holds exactly the ids queued at this moment; ids
        // added later are left for the next call.
        val size = queue.size
        val ids = IntArray(size) {
            queue.poll()!!.toInt()
        }

        if (size == 0) {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
            }
        } else {
            val resolver = context.contentResolver
            deleteByIds(resolver, ids)
        }
    }
}
