package app.files.walk;

/**
 * Defines the traversal order for a file system walk.
 */
public enum WalkDirection {
    /**
     * Directories are yielded before their contents.
     */
    TOP_DOWN,

    /**
     * Directories are yielded after their contents.
     */
    BOTTOM_UP;

    /**
     * createNode relies on these ordinals: TOP_DOWN is 0, BOTTOM_UP is 1.
     */
    WalkDirection() {
    }
}
