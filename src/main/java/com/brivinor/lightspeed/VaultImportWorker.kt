/*
 * Drains queued vault media items, inserting one provider row for each item that has data and
 * deleting the stored files of items whose data size is zero. A buffer taken from BufferPool at
 * construction is passed to computeMd5 and is returned in onStop. Each insert increments
 * VaultImporter.generation, and an item with a negative data size matches neither branch and is
 * dropped.
 */
package com.brivinor.lightspeed

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import app.io.BufferPool
import app.io.QueueProcessor
import app.media3.ArtworkLoader
import app.media3.VaultMediaItem as VaultItem
import com.brivinor.data.Provider

/**
 * Inserts queued [VaultItem] entries into the vault provider; entries without data
 * have their stored files removed.
 */
class VaultImportWorker(
    context: Context?
) : QueueProcessor<VaultItem>() {

    /**
     * The buffer is acquired once for the worker's lifetime and reused for every hash computation.
     */
    val key: ByteArray = BufferPool.acquire()

    init {
        start2("ScannersVaultImporter")
    }

    /**
     * context!! throws NullPointerException if the worker is constructed with a null context.
     */
    val resolver: ContentResolver = context!!.contentResolver

    override fun onStop() {
        BufferPool.release(key)
    }

    override fun processNext() {
        // The loop keeps going until the queue is empty, so it also handles items that are queued
        // while it runs.
        while (queue.size > 0) {
            val item = queue.poll()!!

            when {
                item.dataSize > 0 -> {
                    if (item.hash.isEmpty()) {
                        // If computeMd5 returns null, the existing hash is kept and may still be
                        // empty.
                        item.setHash(item.computeMd5(key) ?: item.hash)
                    }
                    // A width of zero or less means the dimensions are unknown, so metadata is
                    // loaded before width and height are written.
                    if (item.width <= 0) {
                        ArtworkLoader.loadMetadata(item, null)
                    }
                    // The data file is written only when buildUpdateValues has at least one value.
                    if (item.buildUpdateValues().size() > 0) {
                        item.writeDataFile(App.context.contentResolver)
                    }
                    resolver.insert(Provider.getContentUri(), ContentValues().also {
                        it.put("path", item.originalFile!!.absolutePath)
                        it.put("collection", item.collection)
                        it.put("version_id", item.version)
                        it.put("is_deleted", item.deletedAt)
                        it.put("is_missing", item.missingAt)
                        it.put("hash", item.hash)
                        it.put("gdrive_id", item.gdriveId)
                        it.put("is_SYNCED", item.synced)
                        // bucket_id is the hashCode of the parent directory path string, so files
                        // in the same folder share one value.
                        it.put("bucket_id", item.originalFile!!.absoluteFile.parent.hashCode())
                        it.put("_data", item.file!!.absolutePath)
                        it.put("_display_name", item.displayName)
                        it.put("title", item.displayName)
                        it.put("_size", item.size)
                        // For example, an image whose extension2 is "png" is stored as
                        // "image/png"; anything that is not an image is labelled video.
                        it.put(
                            "mime_type",
                            (if (item.isImage) "image" else "video") + "/" + item.extension2
                        )
                        it.put("date_added", item.dateAdded)
                        it.put("date_modified", item.dateModified)
                        it.put("orientation", item.orientation)
                        it.put("datetaken", item.dateTaken)
                        it.put("width", item.width)
                        it.put("height", item.height)
                    })
                    VaultImporter.generation.incrementAndGet()
                }
                item.dataSize == 0L -> {
                    // Files are deleted only when the file on disk is non-empty.
                    if (item.file!!.length() > 0) {
                        item.documentFile?.delete()
                        item.file?.delete()
                    }
                }
            }
        }
    }
}

/**
 * dateModified simply returns lastModified, which is the value written to date_modified.
 */
private val VaultItem.dateModified: Long
    get() = lastModified
