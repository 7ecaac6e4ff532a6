/*
 * Singleton VideoViewerContent subclass that adds no members of its own.
 */
package app.player;

public final class EmptySlot extends VideoViewerContent {

    public static final EmptySlot INSTANCE = new EmptySlot();
}
