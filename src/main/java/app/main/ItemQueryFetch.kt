package app.main

import android.database.DataSetObserver
import app.media3.ItemQuery
import app.media3.MediaManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Blocks until the media cache holds the rows this query reads from, or [timeoutMs] has passed,
 * and returns the filled list: this one when it was built or refilled from those rows, else a new
 * list read from the cache. Not for the main thread: refills are posted there.
 */
fun ItemQuery.fetch(timeoutMs: Long): ItemQuery {
    val cache = MediaManager.cache
    val refilled = CountDownLatch(1)
    val observer = object : DataSetObserver() {
        override fun onChanged() {
            refilled.countDown()
        }
    }
    registerObserver(observer)
    try {
        val deadline = System.currentTimeMillis() + minOf(timeoutMs, Long.MAX_VALUE / 2)
        while (!hasMedia && refilled.count > 0L && !cache.hasMediaFor(query.ranges[0].start)) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0L) {
                return this
            }
            refilled.await(minOf(left, 250L), TimeUnit.MILLISECONDS)
        }
    } finally {
        unregisterObserver(observer)
    }
    if (hasMedia || refilled.count == 0L) {
        return this
    }
    return ItemQuery(query).also {
        it.addAll(cache.queryItems(query))
        query.sortOrder?.let { order -> it.sortWith(order) }
        it.hasMedia = true
    }
}
