package app.files.walk

import java.io.File

// Visits the children of a directory first, then the directory itself.
class BottomUpFileIterator(file: File) : DirectoryNode(file) {
    var rootVisited: Boolean = false
    var children: Array<File>? = null
    var index: Int = 0
    var listingFailed: Boolean = false

    override fun nextFile(): File? {
        // listFiles() gives null for a plain file or an unreadable directory; listingFailed stops
        // it being retried, so only the file itself is returned.
        if (!this.listingFailed && this.children == null) {
            this.children = this.file.listFiles()
            if (this.children == null) {
                this.listingFailed = true
            }
        }

        // First, process children
        val children = this.children
        if (children != null && this.index < children.size) {
            return children[this.index++]
        }

        // Then the directory itself
        if (!this.rootVisited) {
            this.rootVisited = true
            return this.file
        }

        return null
    }
}
