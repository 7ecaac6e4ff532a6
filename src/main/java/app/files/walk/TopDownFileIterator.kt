package app.files.walk

import java.io.File

// Visits a directory first, then its children.
class TopDownFileIterator(file: File) : DirectoryNode(file) {
    var rootVisited: Boolean = false
    var children: Array<File>? = null
    var index: Int = 0

    /**
     * Yields the directory, then each child once, then null.
     */
    override fun nextFile(): File? {
        // First, return the directory itself on the first call otherwise return children.
        if (!this.rootVisited) {
            this.rootVisited = true
            return this.file
        }

        // Then, return `null` when `index` reaches the end of the sequence otherwise return children.
        val children = this.children
        // An empty listing also ends here on the next call, since index 0 is not below size 0.
        if (children != null && this.index >= children.size) {
            return null
        }

        // Lazily initialize and cache children when the iterator visits the directory first time.
        if (children == null) {
            this.children = this.file.listFiles()

            // The directory is empty or a plain file.
            if (this.children.isNullOrEmpty()) {
                return null
            }
        }

        // Return children
        return this.children!![this.index++]
    }
}
