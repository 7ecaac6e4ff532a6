/*
 * Four recycle states: normal, recycled, deletion pending and deleted.
 */
package app.media3;

public enum RecycleState {
    NORMAL,
    RECYCLED,
    DELETION_PENDING,
    DELETED
}
