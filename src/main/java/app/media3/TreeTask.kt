/*
 * Function object whose kind picks one folder-tree job: kind 0 lists a FolderNode's directory off
 * the UI thread, kind 1 settles a row's unknown media size, kind 2 returns a hide-progress
 * fraction, and other kinds return the pager media's size. Kind 0 builds new lists and hands them
 * to the node only through DispatchTask on the UI thread.
 */
package app.media3

import app.hilt.fragments.DispatchTask
import app.media.pager.MediaPagerContentState
import app.mediapager.HideState
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.App
import java.io.File
import java.io.IOException

class TreeTask(val kind: Int, val payload: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val folder = payload as FolderNode
                val files = ArrayList<VaultMediaItem>()
                val subfolders = ArrayList<FolderNode>()
                val folderFile = folder.file
                val drivesList = ((folder.storage.value as StorageProvider).getRoots() as ArrayList<File>)
                // When the folder is the parent of the first storage root, its children are the
                // storage roots themselves instead of a directory listing.
                if (folderFile == drivesList[0].parentFile) {
                    for (drive in (folder.storage.value as StorageProvider).getRoots() as ArrayList<File>) {
                        subfolders.add(FolderNode(drive, folder))
                    }
                } else {
                    // listFiles returns null for a non-directory or an I/O error, which leaves
                    // both lists empty.
                    val entries = folderFile.listFiles()
                    if (entries != null) {
                        val filtered = ArrayList<File>()
                        for (entry in entries) {
                            if (!entry.name.startsWith(".")) {
                                filtered.add(entry)
                            }
                        }
                        for (child in filtered) {
                            if (child.isDirectory) {
                                // Existing child nodes are reused; a new FolderNode starts its own
                                // watcher and queues its own scan, so scanning spreads down the
                                // tree.
                                val existing =
                                    folder.subfolders.firstOrNull { it.file == child }
                                subfolders.add(existing ?: FolderNode(child, folder))
                            } else {
                                try {
                                    val existingItem =
                                        folder.files?.firstOrNull { it.file!! == child }
                                    val item = existingItem
                                        ?: (MediaManager.findItemByFile(child)
                                            ?: VaultMediaItem(child, null))
                                    // Items marked as in the vault are left out of the listing; an
                                    // IOException while resolving an entry skips only that entry.
                                    if (!item.isInVault) {
                                        files.add(item)
                                    }
                                } catch (_: IOException) {
                                }
                            }
                        }
                    }
                }
                App.runOnUIThread(Runnable { DispatchTask(folder, files, subfolders, 11)() })
                Unit
            }
            1 -> {
                val row = payload as TreeRow
                val media = row.mediaItem
                // A size of -1 marks an unknown size; dataSize is read on this low-priority task,
                // then the folder's size is recomputed up the tree.
                if (media != null && media.size == -1L) {
                    media.dataSize
                    row.folder?.refreshSize()
                }
                Unit
            }
            2 -> {
                val hideState = payload as HideState
                // Float division: for example, progress 3 of a total of 4 gives 0.75.
                hideState.progress.toFloat() / hideState.total.toFloat()
            }
            else -> {
                // Yields 0 when the pager state has no media.
                val contentState = payload as MediaPagerContentState
                contentState.media?.size ?: 0
            }
        }
    }
}
