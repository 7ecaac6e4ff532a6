package app.media3

import com.brivinor.helpers.BackgroundTasks

/**
 * A row of the folder tree: either a [subfolder] or a [mediaItem] shown inside [folder].
 */
class TreeRow(
    val folder: FileNode?,
    val subfolder: FileNode? = null,
    val mediaItem: VaultMediaItem? = null
) {
    val isFolder = subfolder != null

    val label: String =
        if (subfolder != null) {
            subfolder.getDisplayName()
        } else if (mediaItem != null) {
            mediaItem.displayName
        } else {
            ""
        }

    init {
        // A row without a subfolder must carry a mediaItem, or the assertion throws.
        if (!isFolder) {
            // Media type checks; the results are not kept.
            if (!mediaItem!!.isImage) {
                mediaItem.isVideo
            }
        }

        // Every row queues a low-priority kind-1 task on construction.
        BackgroundTasks.addLowPriorityTask { TreeTask(1, this)() }
    }

    /**
     * Rows compare by subfolder and media item only. The containing folder is ignored.
     */
    override fun equals(other: Any?): Boolean {
        val otherRow = other as? TreeRow
        return subfolder == otherRow?.subfolder && mediaItem == otherRow?.mediaItem
    }
}
