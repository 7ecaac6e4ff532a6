package app.files.walk;

import java.io.File;

/**
 * A `FileNode` implementation used when the traversal starts at a file (not a directory).
 * It ensures the file is only yielded once.
 */
public final class SingleFileNode extends FileNode {
    public boolean visited;

    public SingleFileNode(File file) {
        super(file);
    }

    @Override
    public final File nextFile() {
        // The file is yielded once and null on every later call, so the iterator pops this node
        // after one value.
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return this.file;
    }
}
