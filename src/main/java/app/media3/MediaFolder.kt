package app.media3

import android.database.DataSetObservable
import app.actioncenter.CallbackObserver
import java.io.File

/**
 * MediaFolder is like a virtual directory, that points to items in an arbitrary folder.
 */
class MediaFolder(
    @JvmField val media: ItemQuery,
    file: File,
    parent: MediaFolder?
) : FileNode(
    file,
    parent
) {
    /**
     * Notified after each change of media, once count and size are refreshed.
     */
    @JvmField
    val updateNotifier: DataSetObservable = DataSetObservable()

    /**
     * False during the init block below, so isSpecialRoot reports false while the constructor's
     * refreshSize runs.
     */
    @JvmField
    val ready: Boolean

    /**
     * Subfolders by path, built once each, so each registers one observer on media.
     */
    private val children = HashMap<String, MediaFolder>()

    init {
        media.registerObserver(CallbackObserver(6, this))
        refreshSize()
        ready = true
    }

    /**
     * Counts items anywhere below this folder, not just direct children. An item without
     * originalFile throws.
     */
    override fun countItems(): Int {
        val items: ArrayList<VaultMediaItem> = ArrayList<VaultMediaItem>()

        for (i in media) {
            val f: File = i.originalFile!!
            if (f.startsWith(file)) {
                items.add(i)
            }
        }
        return items.size
    }

    override fun refresh() {}

    override fun isScanned(): Boolean {
        return false
    }

    /**
     * A size of -1 marks an item whose size is still unknown; an empty folder has nothing pending.
     */
    override fun hasPendingSize(): Boolean {
        val items: ArrayList<VaultMediaItem> = getAllItems()
        if (items.isEmpty()) return false
        for (item in items) {
            if (item.size == -1L) {
                return true
            }
        }
        return false
    }

    override fun getDisplayName(): String {
        return file.name
    }

    override val isSpecialRoot: Boolean get() {
        return ready
    }

    override fun getFiles(): ArrayList<VaultMediaItem> {
        val items: ArrayList<VaultMediaItem> = ArrayList<VaultMediaItem>()
        // Direct children only: the path relative to this folder has no parent segment. Items
        // without originalFile are skipped.
        for (i in media) {
            val f: File? = i.originalFile
            if (f != null) {
                val df: File? = f.relativeToOrNull(file)
                if (df != null && df.parent == null) {
                    items.add(i)
                }
            }
        }
        return items
    }

    override fun getAllItems(): ArrayList<VaultMediaItem> {
        val items: ArrayList<VaultMediaItem> = ArrayList<VaultMediaItem>()

        for (i in media) {
            val f: File = i.originalFile!!
            if (f.startsWith(file)) {
                items.add(i)
            }
        }
        // Returns a separate list each time, so callers may modify it.
        return ArrayList<VaultMediaItem>(items)
    }

    /**
     * Example: for folder /a and item /a/b/c/x.jpg, the relative parent is b/c and the first
     * segment gives /a/b. Items directly in /a have an empty relative path and add nothing. The
     * set removes duplicate subfolders, and every child shares this media list and is kept for
     * the next call.
     */
    override fun getSubfolders(): ArrayList<FileNode> {
        val subfolders: HashSet<String> = HashSet<String>()
        val items: ArrayList<VaultMediaItem> = ArrayList<VaultMediaItem>()

        for (i in media) {
            val f: File = i.originalFile!!
            if (f.startsWith(file)) {
                items.add(i)
            }
        }

        for (i in items) {
            val f: File = i.originalFile!!.parentFile!!
            val child: File = f.relativeToOrNull(file) ?: continue
            if (child.path.length > 0) {
                // keep only the first path segment below this folder
                val parts = child.path.split(File.separatorChar)
                val match: File = File(file, parts[0])
                subfolders.add(match.path)
            }
        }

        val nodes: ArrayList<FileNode> = ArrayList<FileNode>()
        for (path in subfolders) {
            nodes.add(children.getOrPut(path) { MediaFolder(media, File(path), this) })
        }
        return nodes
    }

    /**
     * Sums dataSize over every item below this folder before the base class refresh.
     */
    override fun refreshSize() {
        val items: ArrayList<VaultMediaItem> = ArrayList<VaultMediaItem>()

        for (i in media) {
            val f: File = i.originalFile!!
            if (f.startsWith(file)) {
                items.add(i)
            }
        }
        var sizeBuilder: Long = 0L
        for (item in items) {
            sizeBuilder += item.dataSize
        }
        size = sizeBuilder
        super.refreshSize()
    }
}
