package brarara.ui

import app.media3.FileNode
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.TreeRow
import app.media3.VaultMediaItem
import callbacks.ActionCallback
import com.brivinor.helpers.BackgroundTasks

fun FileNode.rows(): ArrayList<TreeRow> = buildRows()

fun FileNode.allItems(): ArrayList<VaultMediaItem> = getAllItems()

/** The node itself stands for its folder where an id is asked for. */
val FileNode.id: FileNode get() = this

/** Run when the folder's content changes. */
var FileNode.listener: () -> Any?
    get() = initializer
    set(value) {
        initializer = value
    }

val TreeRow.item: VaultMediaItem? get() = mediaItem

fun MediaManager.loadFolder(query: MediaQuery): FileNode = createFolder(query)

fun BackgroundTasks.Companion.addREALTIMEPriorityTask(key: String? = null, task: ActionCallback) =
    addREALTIMEPriorityTask(key) { task() }
