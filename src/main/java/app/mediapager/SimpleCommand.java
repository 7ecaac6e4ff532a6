/*
 * Defines fourteen parameterless player commands as static instances. SimpleCommand itself
 * overrides neither equals nor hashCode, so these fields differ only by identity.
 */
package app.mediapager;

/**
 * Parameter-less player commands, each a single shared instance.
 */
public final class SimpleCommand extends PlayerCommand {
    /**
     * Each field is its own instance with no stored data. Code must compare against the field
     * itself, because a new SimpleCommand does not share its identity.
     */
    public static final SimpleCommand play = new SimpleCommand();
    public static final SimpleCommand pause = new SimpleCommand();
    public static final SimpleCommand stop = new SimpleCommand();
    public static final SimpleCommand skipNext = new SimpleCommand();
    public static final SimpleCommand skipPrevious = new SimpleCommand();
    public static final SimpleCommand seekForward = new SimpleCommand();
    public static final SimpleCommand seekBack = new SimpleCommand();
    public static final SimpleCommand mute = new SimpleCommand();
    public static final SimpleCommand unmute = new SimpleCommand();
    public static final SimpleCommand rewind = new SimpleCommand();
    public static final SimpleCommand repeat = new SimpleCommand();
    public static final SimpleCommand shuffle = new SimpleCommand();
    public static final SimpleCommand fullscreen = new SimpleCommand();
    public static final SimpleCommand close = new SimpleCommand();
}
