/*
 * Singleton VideoViewerContent subclass that adds no members of its own.
 */
package app.player;

public final class DefaultSlot extends VideoViewerContent {

    public static final DefaultSlot INSTANCE = new DefaultSlot();
}
