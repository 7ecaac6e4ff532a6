package traversal;

import java.io.File;

import app.files.walk.WalkDirection;

/**
 * The start of a file tree walk and the order in which FileTreeIterator visits it.
 */
public class FileWalkOptions {
    public final File start;
    public final WalkDirection direction;

    public FileWalkOptions(File start) {
        this(start, WalkDirection.TOP_DOWN);
    }

    public FileWalkOptions(File start, WalkDirection direction) {
        this.start = start;
        this.direction = direction;
    }
}
