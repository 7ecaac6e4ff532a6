package app.files.walk;

import java.io.File;
import java.util.List;

/**
 * A data container representing the components of a file path: the file system root
 * and a list of subsequent path segments.
 *
 * @property root The file system root component (as a `File` instance).
 * @property segments A list of subsequent path segments as `File` instances.
 */
public final class FilePathComponents {
    public final File root;
    public final List<File> segments;

    /**
     * Argument order is segments then root, the reverse of the field order.
     */
    public FilePathComponents(List segments, File root) {
        this.root = root;
        this.segments = segments;
    }

    public final File getRootDirectory() {
        return this.root;
    }

    /**
     * Returns the root component of the file path.
     */
    public final File component1() {
        return this.root;
    }

    /**
     * Returns the segments of the file path.
     */
    public final List<File> component2() {
        return (List) this.segments;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FilePathComponents) {
                FilePathComponents filePathComponents = (FilePathComponents) obj;
                // A null root throws NullPointerException here rather than returning false.
                if (this.root.equals(filePathComponents.root) && this.segments.equals(filePathComponents.segments)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // This is 31 * root hash + segments hash, which covers both fields that equals compares.
        return this.segments.hashCode() + (this.root.hashCode() * 31);
    }

    public final String toString() {
        return "FilePathComponents(root=" + this.root + ", segments=" + this.segments + ")";
    }
}
