/*
 * Moves media items into a vault, storing each as a new file with a random name. Each item's
 * metadata is written along with its contents, with repeated tries if the copy fails. The finished
 * file is queued on a VaultImportWorker, and the original is removed from the cache, queued for
 * media-store deletion and deleted through its content URI. A failed copy deletes its target and
 * is marked as out of space or a failed copy, based on free space. After a restore pass from the
 * data directory, both workers are awaited and the entries are counted into an ImportResult.
 */
package app.provider

import android.content.Context
import android.database.CursorIndexOutOfBoundsException
import android.util.Base64
import app.callback.ActionCallback
import app.dialog.ProgressDialogController
import app.fileops.DocumentFileCache
import app.fileops.DocumentFileWrapper2
import app.fileops.FileUtils
import app.fileops.StorageEntry
import app.io.QueueProcessor
import app.media3.VaultMediaItem
import com.brivinor.data.Vaulter
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.ContentDeleteWorker
import com.brivinor.lightspeed.FileOperationError
import com.brivinor.lightspeed.ImportResult
import com.brivinor.lightspeed.VaultImportWorker
import java.io.File
import java.io.IOException
import kotlin.random.Random

/**
 * When mode is -1, the init block replaces it with the vault id from settings, so settings must
 * then be an AppSettings.
 */
class VaultImporter(
    val context: Context,
    val settings: VaultLocation,
    val storage: StorageProvider,
    var mode: Int
) {
    val vault: VaultImportWorker = VaultImportWorker(context)
    val fileStore: DocumentFileCache = DocumentFileCache()

    /**
     * Seeded from the clock and used only for vault file names.
     */
    val random: Random = Random(System.currentTimeMillis())

    companion object {
        // Builds the importer through Vaulter.create. collectionId defaults to -1, which reads the
        // vault id from settings.
        fun create(context: Context, collectionId: Int = -1): VaultImporter = Vaulter.create(context, collectionId)
    }

    init {
        if (mode == -1) {
            mode = (settings as AppSettings).vaultId
        }
    }

    /**
     * Works through the items in order on the calling thread and blocks until both background
     * workers finish. Items with no readable source are skipped and get no entry, so they are not
     * counted in the result.
     */
    fun importItems(
        items: ArrayList<VaultMediaItem>,
        progressDialog: ProgressDialogController,
        callback: ActionCallback
    ): ImportResult {
        val progress = ProgressTracker(progressDialog, 0)
        val total = items.size
        val contentDelete: QueueProcessor<Int> = ContentDeleteWorker(context)
        val paths = ArrayList<ImportEntry>()
        var processed = 0

        for (item in items) {
            val source = fileStore.getFileForMediaItem(item) ?: continue
            val folder = VaultMediaItem.getRandomVaultSubFolder(settings)
            var file: File

            // Pick a random 13-digit base-32 file name that is not in use yet
            do {
                val value = random.nextLong()
                // Left-padded with zeros to at least 13 characters, for example 31 becomes
                // "000000000000v". A negative value keeps its minus sign in front.
                var name = value.toString(32)
                while (name.length < 13) {
                    name = "0" + name
                }
                file = File(folder, "$name.vdata")
            } while (fileStore.getCachedFile(file) != null)

            // Each ImportEntry pairs the original item, its source and its new target. Its error
            // stays null unless the copy fails.
            val target = fileStore.createFile(file, storage)!!
            paths.add(ImportEntry(item, source, target))

            val resources = context.resources
            // Plural message chosen by total, showing the 1-based position and the total, for
            // example 3 of 10.
            val msg = resources.getQuantityString(
                2131886083,
                total,
                processed + 1,
                total
            )
            progressDialog.message = msg
            progressDialog.scheduleTimeout()

            val metadataStream = item.serializeMetadata()
            val serializedBytes = metadataStream.toByteArray()
            metadataStream.close()
            // Flag 2 is Base64.NO_WRAP, so the encoded metadata stays on one line.
            val importedItem = VaultMediaItem(Base64.encodeToString(serializedBytes, 2))

            importedItem.file = item.file
            importedItem.uri = item.uri
            importedItem.mediaStoreId = item.mediaStoreId
            if (source is DocumentFileWrapper2) {
                importedItem.setPath(source.file, true)
            }

            importedItem.setCollection(mode)
            importedItem.setWidth(item.width)
            importedItem.setHeight(item.height)
            // A missing file reports length 0 under java.io.File, and 0 is turned into -1, so both
            // mean unknown size.
            importedItem.setSize(item.file?.length() ?: -1L)
            if (importedItem.size == 0L) {
                importedItem.setSize(-1L)
            }
            importedItem.file = target.file

            var copied: Boolean
            var attempts = 50

            // Retry the copy until it succeeds or the attempts run out
            do {
                // The first try plus up to 50 retries. Any other exception type ends the import.
                copied = try {
                    val broadcast = !item.isVideo
                    val stream = importedItem.serializeMetadata()
                    FileUtils.copyData(source, target, false, broadcast, progress, stream, fileStore)
                    true
                } catch (e: IOException) {
                    e.printStackTrace()
                    false
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    false
                }
            } while (!copied && attempts-- > 0)

            // These errors are only printed. The entry keeps a null error and still counts as
            // imported if its target exists.
            if (copied) {
                try {
                    val vaultItem = VaultMediaItem(target, null)
                    vault.addItem(vaultItem)
                    fileStore.removeFromCache(source)
                    contentDelete.enqueue(item.mediaStoreId)
                    val uri = item.uri
                    if (uri != null) {
                        context.contentResolver.delete(uri, null, null)
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: UnsupportedOperationException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            } else {
                // Deletes the partial target. If dataSize is unknown, the source length is used to
                // decide whether free space in the target folder explains the failure.
                fileStore.removeFile(target.file)

                var size = item.dataSize
                if (size == -1L) {
                    try {
                        size = source.getLength(false)
                    } catch (e: CursorIndexOutOfBoundsException) {
                    }
                }

                val parentDir = target.file.parentFile
                if ((storage as DeviceStorage).availableBytes(parentDir) < size) {
                    // The last entry is this item's, since it was added earlier in this pass.
                    paths[paths.size - 1].error = FileOperationError.OUT_OF_SPACE
                } else {
                    paths[paths.size - 1].error = FileOperationError.FAILED_TO_COPY
                }
            }

            processed++
        }

        // Uses a separate cache so the data directory listing does not mix with the one used
        // during copying.
        val fileStore2 = DocumentFileCache()

        // Restore vault files that went missing from the data directory copy
        for (entry in paths) {
            val target = entry.target.file
            if (!target.exists()) {
                val dataDir = (settings as AppSettings).dataDirectory
                // The data directory is listed again for each missing target and searched by file
                // name.
                val map = fileStore2.loadDirectory(dataDir)
                val sourceWrapper = map?.get(target.name)
                if (sourceWrapper != null) {
                    val newTarget = fileStore2.createFile(target, storage)!!
                    FileUtils.copyContents(sourceWrapper as StorageEntry, newTarget, null)
                    try {
                        val item = VaultMediaItem(newTarget, null)
                        vault.addItem(item)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

        // Both queues must finish before counting, so the target checks below see completed work.
        vault.flush()
        contentDelete.awaitFinish()

        val result = ImportResult()

        // Out-of-space sources are listed individually. Copy failures are only counted.
        for (entry in paths) {
            val error = entry.error

            if (error == FileOperationError.OUT_OF_SPACE) {
                result.outOfSpace.add(entry.source)
                continue
            }

            if (error == FileOperationError.FAILED_TO_COPY) {
                result.failedCount++
                continue
            }

            // An entry without an error counts as imported only while its vault file exists.
            if (error == null && entry.target.file.exists()) {
                result.importedCount++
            }
        }

        // The dialog is dismissed and the callback fired only after all counting is done.
        progressDialog.dismiss()
        callback.onComplete()
        return result
    }
}

/**
 * Returns the item's data property as the metadata stream.
 */
private fun VaultMediaItem.serializeMetadata() = data

/**
 * Enqueues the item on the vault worker.
 */
private fun VaultImportWorker.addItem(item: VaultMediaItem) = enqueue(item)

/**
 * Blocks until the vault worker's queue is finished.
 */
private fun VaultImportWorker.flush() = awaitFinish()

private val AppSettings.dataDirectory
    get() = getDataDirectory()

private fun ActionCallback.onComplete() = invoke()
