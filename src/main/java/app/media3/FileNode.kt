/*
 * Abstract node of a file tree identified only by its File, with subclasses supplying children,
 * counts, sizes and scan status. buildRows turns the direct children into TreeRow entries,
 * subfolders first and then files. refreshCount and refreshSize write formatted text into optional
 * Compose states and then call the same method on the parent, so one change climbs to the root.
 */
package app.media3

import android.text.format.Formatter
import androidx.compose.runtime.MutableState
import app.actioncenter.DefaultAction
import app.sorting.ItemComparator
import com.brivinor.lightspeed.App
import java.io.File

abstract class FileNode(
    val file: File,
    val parent: FileNode?
) {
    var size = 0L

    @Volatile
    var initializer: () -> Any? = DefaultAction(4)

    var sizeState: MutableState<String>? = null

    var countState: MutableState<String>? = null

    /**
     * Equality and hashCode both use only file, so two nodes for the same path match in sets, maps
     * and TreeRow comparisons.
     */
    override fun equals(other: Any?): Boolean {
        return this.file == (other as? FileNode)?.file
    }

    override fun hashCode(): Int {
        return this.file.hashCode()
    }

    fun buildRows(): ArrayList<TreeRow> {
        val rows = ArrayList<TreeRow>()
        val folders = getSubfolders()
        if (folders.size > 1) {
            folders.sortWith(ItemComparator(13))
        }
        for (folder in folders) {
            rows.add(TreeRow(this, folder, null))
        }

        val files = getFiles()
        if (files.size > 1) {
            files.sortWith(ItemComparator(14))
        }
        for (file in files) {
            rows.add(TreeRow(this, null, file))
        }
        return rows
    }

    fun refreshCount() {
        countState?.value =
            "${countItems()} items" + if (isScanned() == true) "..." else " "
        // Each ancestor rebuilds its own text, so a change in a leaf updates every level up to the
        // node whose parent is null.
        parent?.refreshCount()
    }
    open fun refreshSize() {
        sizeState?.value =
            Formatter.formatFileSize(App.context, size) + if (hasPendingSize()) "..." else " "
        parent?.refreshSize()
    }

    abstract fun countItems(): Int

    abstract fun refresh()

    abstract fun isScanned(): Boolean

    abstract fun hasPendingSize(): Boolean

    abstract fun getDisplayName(): String

    abstract val isSpecialRoot: Boolean

    abstract fun getFiles(): ArrayList<VaultMediaItem>

    abstract fun getSubfolders(): ArrayList<FileNode>

    abstract fun getAllItems(): ArrayList<VaultMediaItem>
}
