package app.files.walk;

import java.io.File;

/**
 * Abstract base class for directory nodes in a file system walk.
 */
public abstract class DirectoryNode extends FileNode {
    /**
     * createNode in FileTreeIterator returns this type for every directory it pushes.
     */
    public DirectoryNode(File file) {
        super(file);
    }
}
