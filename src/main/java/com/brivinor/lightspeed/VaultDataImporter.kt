/*
 * Reconciles the files queued for import with the media database. onStart loads the items from the
 * get-all query into a map keyed by file. processNext then drains the queue and removes each
 * file's entry from that map. A file with no entry is treated as new: it is moved into a
 * two-letter subfolder of the data directory when it lies elsewhere, then parsed and counted. A
 * known file has its missing mark cleared, is removed from the store if deletion is pending, or
 * else is migrated. onStop finally handles the entries left unseen, and database writes are
 * batched through one writer that is flushed there.
 */
package com.brivinor.lightspeed

import android.util.Log
import com.brivinor.data.MediaQueries
import com.brivinor.di.settings.AppSettings
import app.dialog.ProgressDialogController
import app.streams.FileOps as FileCopier
import app.fileops.FileUtils as VaultFileOps
import app.fileops.DocumentFileCache as VaultFileStore
import app.main.fetch
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.RecycleState
import app.media3.VaultMediaItem
import app.compat.CompatFlags
import com.brivinor.media.MediaItem
import strings.StringUtils
import app.io.QueueProcessor as ImportWorkerBase
import app.provider.AsyncMediaUpdater as MediaItemWriter
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * progressWatcher receives the running item count, importTime is the start timestamp that the
 * elapsed-time logs subtract from, and vaultFileStore supplies the cached files that migration and
 * import read from.
 */
class VaultDataImporter(private val progressWatcher: ProgressDialogController,
                        private val importTime: Long, private val vaultFileStore: VaultFileStore):
    ImportWorkerBase<File?>() {

    private val importProgress = ImportProgress(App.context)

    /**
     * Filled in onStart; processNext removes each entry as its file comes off the queue, so by
     * onStop the map holds only items whose files were not queued during this run.
     */
    private val itemsByFile = HashMap<File?, VaultMediaItem>()
    private val dataFolder = (VaultImporter.settings() as AppSettings).getDataDirectory()
    private val mediaItemWriter = MediaItemWriter(App.context, true)
    /**
     * The canonical form resolves symlinks and dot segments so prefix checks against canonical
     * file paths line up; if canonicalization throws, the absolute path is used instead.
     */
    private val canonicalDataFolderPath = try {
            dataFolder.canonicalPath
        } catch (e: IOException) {
            dataFolder.absolutePath
        }

    init {
        setWorkerName("WildVdataImporter")
    }

    override fun onStart() {
        // A limit of Long.MAX_VALUE fetches without a practical cap; because put replaces by key,
        // two items with the same file leave only the later one in the map.
        val mediaItems = MediaManager.queryMedia(MediaQuery.PRESET_GET_ALL).fetch(Long.MAX_VALUE)
        for(item in mediaItems) {
            itemsByFile.put(item.file!!, item)
        }
    }

    /**
     * Runs over the items never seen this run. Each one not already marked missing whose file is
     * gone gets missingAt stamped with the current time and is queued for writing. Separately,
     * items in the DELETED trash state are collected by MediaStore id, then deleted in one batch
     * call.
     */
    override fun onStop() {
        val locallyDeleted = ArrayList<Int>()
        for (item in itemsByFile.values) {
            if (!item.isMissing)  {
                val itemFile = item.file!!
                if (!itemFile.exists()) {
                    item.missingAt = System.currentTimeMillis()
                    mediaItemWriter.enqueue(item)
                }
            }
            // With no Drive account there is nothing to wait for, so any deleted item qualifies;
            // with an account, only items already synced do.
            val canDelete = item.synced || !(VaultImporter.settings() as AppSettings).hasDriveAccount()
            if (item.trashState == RecycleState.DELETED && canDelete) {
                locallyDeleted.add(item.mediaStoreId)
            }
        }
        if (locallyDeleted.isNotEmpty()) {
            val contentResolver = App.context.contentResolver
            MediaQueries.deleteByIds(contentResolver, locallyDeleted.toIntArray())
        }
        // Flushed after the loop so all missing stamps queued above are written together, before
        // progress is marked finished.
        mediaItemWriter.flush()

        importProgress.finish()
    }

    /**
     * Loops until the queue is empty, so one call handles every queued file. Because lookup
     * removes the map entry, a file queued twice is matched the first time and treated as new the
     * second.
     */
    override fun processNext() {
        while (queue.isNotEmpty()) {
            try {
                var file: File? = queue.poll()
                val mediaItem = itemsByFile.remove(file!!)
                if(mediaItem == null) {
                    // Test for duplicate before importing new file
                    for (item in itemsByFile.values) {

                        // Compares the new file's name against the name of every remaining known
                        // item; a match is only logged, and the import below proceeds either way.
                        if (StringUtils.contains(
                                item.file!!.name,
                                file.name,
                                true
                            )
                        ) {
                            Log.d("line", "it's busted yo")
                        }
                    }

                    // Shows the count this item will reach, e.g. with 0 imported so far the
                    // message reads "1 items".
                    progressWatcher.message = "${importProgress.count + 1} items"
                    if(VaultImporter.scanInProgress.get())
                        progressWatcher.scheduleTimeout()
                    // True only while nothing has been imported yet, so the three timing logs
                    // below appear once per run, for the first file.
                    val timeTest = importProgress.count == 0
                    if (timeTest) {
                        Log.d("filetest", "${System.currentTimeMillis() - importTime} ms to reach import")
                    }

                    // new file
                    // time to migrate if necessary; files already in a two-letter
                    // subfolder of the data folder stay where they are
                    try {
                        // Migration applies when the file is outside the data folder or its parent
                        // folder name is not two characters long. For example, data/ab/x.jpg stays
                        // put, while data/x.jpg or a path on external storage is copied. This only
                        // happens when the store has a cached file for it.
                        if (!StringUtils.startsWith(file.canonicalPath, canonicalDataFolderPath, false)
                            || file.parentFile!!.name.length != 2
                        ) {
                            if(vaultFileStore.getCachedFile(file) != null)
                                file = migrateFile(file)
                        }
                    } catch (e: IOException) {
                        // Same rule as above but on absolute paths, since canonicalPath threw.
                        if (!StringUtils.startsWith(
                                file!!.absolutePath,
                                dataFolder.absolutePath,
                                false
                            ) || file.parentFile!!.name.length != 2
                        ) {
                            if(vaultFileStore.getCachedFile(file) != null)
                                file = migrateFile(file)
                        }
                    } catch (e: OutOfMemoryError) {
                        Log.e("Scanners", "Out of memory while processing file paths", e)
                        // Try as fallback using absolute path comparison
                        if (!StringUtils.startsWith(
                                file!!.absolutePath,
                                dataFolder.absolutePath,
                                false
                            ) || file.parentFile!!.name.length != 2
                        ) {
                            if(vaultFileStore.getCachedFile(file) != null)
                                file = migrateFile(file)
                        }
                    }
                    if (timeTest) {
                        Log.d("filetest", "${System.currentTimeMillis() - importTime} ms to migrate")
                    }

                    // time to import
                    val item = importFile(file)
                    if (item != null) {
                        if (timeTest) {
                            Log.d(
                                "filetest",
                                "${System.currentTimeMillis() - importTime} ms to first import"
                            )
                        }
                        importProgress.importItem(item)
                    }
                } else {
                    // A file that is present again clears its missing mark (missingAt set to 0)
                    // and is queued for writing.
                    if(mediaItem.isMissing) {
                        mediaItem.missingAt = 0L
                        mediaItemWriter.enqueue(mediaItem)
                    }
                    if(mediaItem.trashState == RecycleState.DELETION_PENDING) {
                        // cleanup
                        vaultFileStore.removeFile(file)
                    } else {
                        try {
                            // Known items are only checked against the data folder prefix, not the
                            // two-letter parent rule. After a successful copy the item's stored
                            // file points at the new path and is queued for writing.
                            if(!StringUtils.startsWith(
                                    mediaItem.file!!.canonicalPath,
                                    canonicalDataFolderPath,
                                    false
                                )) {

                                // migrate
                                if(vaultFileStore.getCachedFile(file) != null) {
                                    val migrated = migrateFile(file)
                                    if (migrated != null) {
                                        mediaItem.file = File(migrated.path)
                                        mediaItemWriter.enqueue(mediaItem)
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            Log.w("Scanners", "Error comparing file paths", e)
                            if(!StringUtils.startsWith(
                                    mediaItem.file!!.absolutePath,
                                    dataFolder.absolutePath,
                                    false
                                ) && vaultFileStore.getCachedFile(file) != null) {
                                // migrate
                                val migrated = migrateFile(file)
                                if (migrated != null) {
                                    mediaItem.file = File(migrated.path)
                                    mediaItemWriter.enqueue(mediaItem)
                                }
                            }
                        } catch (e: OutOfMemoryError) {
                            Log.e("Scanners", "Out of memory while processing file paths", e)
                            // Try as fallback using absolute path comparison
                            if(!StringUtils.startsWith(
                                    mediaItem.file!!.absolutePath,
                                    dataFolder.absolutePath,
                                    false
                                ) && vaultFileStore.getCachedFile(file) != null) {
                                // migrate
                                val migrated = migrateFile(file)
                                if (migrated != null) {
                                    mediaItem.file = File(migrated.path)
                                    mediaItemWriter.enqueue(mediaItem)
                                }
                            }
                        }
                    }
                }
            } catch (e: OutOfMemoryError) {

                Log.e("Scanners", "Critical out of memory error while processing media items", e)
            }
        }
    }

    /**
     * Copies the file into a random vault subfolder and returns the new file, or null if the copy
     * fails, the target was not created, or an IOException is raised. One path copies directly on
     * the file system and the other goes through the vault file store, chosen by the CompatFlags
     * check; the source is not deleted here.
     */
    private fun migrateFile(file: File): File? {
        try {
            if (CompatFlags.isTargetingSdk30Copy(App.context)) {
                // Copy straight through the file system
                val target = File(VaultMediaItem.getRandomVaultSubFolder(VaultImporter.settings()), file.name)
                // If a file of the same name already exists in that subfolder, a generated unique
                // vault file is used instead, so the existing one is not overwritten.
                val destination = if (target.exists()) MediaItem.generateUniqueVaultFile(VaultImporter.settings()) else target
                FileCopier.copyFile(file, destination, null)
                return if (destination.exists()) destination else null
            } else {
                // Copy through the vault file store
                val broker = vaultFileStore
                val targetDir = VaultMediaItem.getRandomVaultSubFolder(VaultImporter.settings())
                // createUniqueFile returning null aborts the migration with null.
                val created = broker.createUniqueFile(File(targetDir, file.name)) ?: return null
                VaultFileOps.copyContents(broker.getCachedFile(file)!!, created, null, broker)
                return if (created.exists()) created.file else null
            }
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Builds a VaultMediaItem from the store's cached file for the given file, returning null for
     * a null file, a file with no cache entry, or a parse failure.
     */
    private fun importFile(file: File?): VaultMediaItem? {
        return if(file != null) {
            val cachedFile = vaultFileStore.getCachedFile(file)
            var item: VaultMediaItem? = null
            if(cachedFile != null) {
                try {
                    item = VaultMediaItem(cachedFile, null)
                } catch (e: IOException) {
                    val msg = e.message

                    // Only failures whose message contains "file corrupt" get a copy kept; other
                    // IOExceptions just leave item null.
                    if (StringUtils.contains(
                            msg,
                            "file corrupt",
                            false
                        )
                    ) {
                        // Keep a copy of the corrupt file in the vault's temp folder
                        val settings = VaultImporter.settings() as AppSettings
                        // The copy goes into a .temp folder under the vault root with a generated
                        // unique name; any error while copying is swallowed and the result stays
                        // null.
                        val fakeFile = File(settings.getVaultRoot(), ".temp")
                        fakeFile.mkdirs()

                        val tempFile =
                            File(fakeFile, VaultMediaItem.generateUniqueFileName())

                        try {
                            val tempCopy = vaultFileStore.createUniqueFile(tempFile)
                            if (tempCopy != null) {
                                VaultFileOps.copyContents(cachedFile, tempCopy)
                            }
                        } catch (ignored: IOException) {
                        } catch (ignored: IllegalArgumentException) {
                        }
                    }
                }
            }
            item
        } else {
            null
        }
    }
}
