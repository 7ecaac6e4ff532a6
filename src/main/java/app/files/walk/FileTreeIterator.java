package app.files.walk;

import java.io.File;
import java.util.ArrayDeque;

import collections.view.SequenceIterator;
import kotlin.NoWhenBranchMatchedException;
import traversal.FileWalkOptions;

/*
 * Iterator implementing the file tree traversal.
 *
 * It uses an `ArrayDeque` as a stack of nodes, supporting both TOP_DOWN and
 * BOTTOM_UP traversal based on `FileWalkOptions`.
 *
 * @param options The configuration specifying the initial file/directory and traversal direction.
 */
public final class FileTreeIterator extends SequenceIterator {
    public final FileWalkOptions options;
    public final ArrayDeque stack;

    public FileTreeIterator(FileWalkOptions options) {
        this.options = options;
        ArrayDeque arrayDeque = new ArrayDeque();
        this.stack = arrayDeque;

        File root = (File) options.start;
        if (root.isDirectory()) {
            // If root is a directory, begin traversal based on configured direction.
            arrayDeque.push(createNode(root));
        } else if (root.isFile()) {
            // If root is a file, create a single-file node.
            arrayDeque.push(new SingleFileNode(root));
        } else {
            // If root does not exist or is neither, the walk is immediately done.
            this.state = 2;
        }
    }

    @Override
    public final void computeNext() {
        File nextFile;
        while (true) {
            ArrayDeque arrayDeque = this.stack;
            // peek returns null on an empty deque, which ends the walk.
            FileNode parentNode = (FileNode) arrayDeque.peek();

            if (parentNode == null) {
                nextFile = null; // Stack empty, traversal complete.
                break;
            }

            // A directory node returns its own directory among its files. The equality check below
            // keeps that directory from being pushed again, which would loop forever.
            nextFile = parentNode.nextFile();
            if (nextFile == null) {
                // Current node exhausted, pop it from the stack.
                arrayDeque.pop();
                continue;
            }

            // Yield without descending: the node's own file, a non-directory, or the depth limit is reached.
            if (nextFile.equals(parentNode.file) || !nextFile.isDirectory() || arrayDeque.size() >= Integer.MAX_VALUE) {
                // With the bound at Integer.MAX_VALUE, depth never stops descent in practice. A
                // pushed directory's files come before the parent's remaining ones.
                break;
            }

            // Push a new node for the discovered directory.
            arrayDeque.push(createNode(nextFile));
        }

        // State 1 publishes nextValue, and state 2 ends the sequence.
        if (nextFile != null) {
            this.nextValue = nextFile;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    /**
     * Factory method to create the correct DirectoryNode type based on the walk direction.
     */
    public final DirectoryNode createNode(File directory) {
        // Ordinals 0 (TOP_DOWN) and 1 (BOTTOM_UP) are handled. Any added direction throws
        // NoWhenBranchMatchedException.
        int ordinal = ((WalkDirection) this.options.direction).ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            return new BottomUpFileIterator(directory);
        }
        return new TopDownFileIterator(directory);
    }
}
