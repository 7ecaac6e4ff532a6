package app.files.walk;

import java.io.File;

/**
 * Abstract base class for nodes used in the `FileTreeIterator` traversal stack.
 *
 * Each node provides the next file in its sequence, or null once it is exhausted.
 */
public abstract class FileNode {
    public final File file;

    public FileNode(File file) {
        this.file = file;
    }

    /**
     * On the first null, the iterator pops the node and never calls it again.
     */
    public abstract File nextFile();
}
