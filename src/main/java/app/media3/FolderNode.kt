/*
 * Directory node that starts a FolderObserver on its canonical path and queues a background
 * TreeTask scan when it is created or refreshed; the scan fills files and subfolders later. Until
 * then files stays null, which makes isScanned report true. Counts, item lists and sizes are
 * gathered recursively across subfolders.
 */
package app.media3

import app.providers.ServiceProvider
import com.brivinor.di.storage.StorageProvider
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import java.io.File

class FolderNode(file: File, parent: FolderNode?) : FileNode(file, parent) {
    val storage = lazy(ServiceProvider(27))

    val watcher = FolderObserver(this, file.canonicalPath).also { it.startWatching() }
    @JvmField
    var files: ArrayList<VaultMediaItem>? = null

    init {
        BackgroundTasks.addHigherPriorityTask(
            "FileFolderTree Stats") { TreeTask(0, this)() }
    }

    @JvmField
    var subfolders = ArrayList<FolderNode>()

    override fun countItems(): Int {
        val directFiles = files?.size ?: 0
        val fromSubfolders = subfolders.sumOf { it.countItems() }
        return directFiles + fromSubfolders
    }

    override fun refresh() {
        BackgroundTasks.addHigherPriorityTask(
            "FileFolderTree Stats") { TreeTask(0, this)() }
    }

    /**
     * True while this folder's own listing is still null or any descendant's listing is.
     */
    override fun isScanned(): Boolean =
        files == null || subfolders.any { it.isScanned() }

    override fun hasPendingSize(): Boolean =
        if (isScanned()) {
            true
        } else {
            (files?.any { it.size == -1L } == true) ||
                subfolders.any { it.hasPendingSize() }
        }

    override fun getDisplayName(): String =
        if ((storage.value as StorageProvider).getRoots().contains(file)) {
            (storage.value as StorageProvider).getRootLabel(file, App.context)!!
        } else {
            file.name
        }

    override val isSpecialRoot: Boolean get() = false

    /**
     * Returns a new list so that buildRows can sort it without reordering the stored one.
     */
    override fun getFiles(): ArrayList<VaultMediaItem> = ArrayList(files ?: ArrayList())

    override fun getSubfolders(): ArrayList<FileNode> = ArrayList(subfolders)

    override fun getAllItems(): ArrayList<VaultMediaItem> {
        val result = ArrayList<VaultMediaItem>()
        result.addAll(getFiles())
        // Children with this folder's own path are skipped, so the walk does not recurse into
        // itself.
        for (subfolder in getSubfolders().filter { file.path != it.file.path }) {
            result.addAll(subfolder.getAllItems())
        }
        return result
    }

    override fun refreshSize() {
        var folderSize = 0L
        // Sums the sizes already stored on the children rather than recomputing them; for example,
        // subfolders of 100 and 200 plus files totalling 50 give 350.
        for (child in subfolders) {
            folderSize += child.size
        }
        var sum = 0L
        files?.forEach { sum += it.size }
        size = folderSize + sum
        super.refreshSize()
    }
}
