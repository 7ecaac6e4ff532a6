/*
 * Collects media row changes on a background queue and writes them in batches straight into the
 * local provider's database. The worker started in init drains everything pending in processNext
 * and writes it under transactions. A failing batch is halved until the bad rows are isolated.
 * Listeners are notified only when at least one row was written.
 */
package app.provider

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.util.Pair
import app.io.QueueProcessor
import app.media3.VaultMediaItem
import app.util.closeClient
import com.brivinor.data.Provider
import java.util.ArrayList

class AsyncMediaUpdater(val context: Context, val notifyChanges: Boolean) : QueueProcessor<Pair<Int, ContentValues>>() {
    init {
        start2("AsyncUpdater")
    }

    fun queueUpdate(mediaItem: VaultMediaItem) {
        val cv = mediaItem.buildUpdateValues()
        // Items with no changed columns are skipped, and no snapshot is saved for them.
        if (cv.size() > 0) {
            enqueue(Pair(mediaItem.mediaStoreId, cv))
            mediaItem.saveSnapshot()
        }
    }

    fun enqueue(mediaItem: VaultMediaItem) = queueUpdate(mediaItem)

    fun update(item: VaultMediaItem) = queueUpdate(item)

    /**
     * Writes what is queued and stops the worker, waiting until it has finished.
     */
    fun flush() {
        awaitFinish()
    }

    /**
     * All pending entries are taken in one drain, and the local list named queue below shadows the
     * inherited queue for the rest of the method.
     */
    override fun processNext() {
        val entries = ArrayList<Pair<Int, ContentValues>>(queue.size)
        queue.drainTo(entries)
        val items = arrayOf<Pair<Int, ContentValues>>(*entries.toTypedArray())
        val uri = Provider.getContentUri(context)
        val client = context.contentResolver.acquireContentProviderClient(uri)

        if (client != null) {
            // Writes go through the provider object itself, so only a provider in this process is
            // used; otherwise the client is just closed.
            val provider = client.localContentProvider as Provider?

            if (provider != null) {
                var totalUpdated = 0

                val queue = ArrayList<Array<Pair<Int, ContentValues>>>(1)
                queue.add(items)

                while (queue.size > 0) {
                    val nextQueue = ArrayList<Array<Pair<Int, ContentValues>>>()

                    for (curItems in queue) {
                        var updated = 0
                        provider.database.beginTransaction()

                        try {
                            for (item in curItems) {
                                val rowsAffected = provider.database.update("media", item.second, "_id=?", arrayOf(item.first.toString()))

                                // Zero rows means no row has that _id. Throwing skips
                                // setTransactionSuccessful, so endTransaction rolls back the whole
                                // batch and updated stays 0.
                                if (rowsAffected <= 0) {
                                    throw SQLException("Failed to insert row into Lockbox's database")
                                }
                            }

                            provider.database.setTransactionSuccessful()
                            updated = curItems.size
                        } catch (ignored: Exception) {
                        } finally {
                            try {
                                provider.database.endTransaction()
                            } catch (ignored: Exception) {}
                        }

                        totalUpdated += updated

                        // A failed batch is split in halves and retried on the next pass
                        if (updated == 0) {
                            val rowCount = curItems.size

                            // Failing single-row batches are dropped. With five rows where the
                            // fourth fails, the 5 splits into 2 and 3, and the 2 succeed. The 3
                            // splits into 1 and 2, the 2 into two singles, and only the fourth is
                            // lost, leaving totalUpdated at 4.
                            if (rowCount > 1) {
                                val firstHalf = rowCount shr 1
                                nextQueue.add(curItems.copyOfRange(0, firstHalf))
                                nextQueue.add(curItems.copyOfRange(firstHalf, rowCount))
                            }
                        }
                    }

                    queue.clear()
                    queue.addAll(nextQueue)
                }

                if (totalUpdated > 0 && notifyChanges) {
                    Provider.notifyChange()
                }
            }

            closeClient(client)
        }
    }
}
