package app.mediapager;

/**
 * Defines the desired visibility state of the bars.
 */
public enum BarVisibility {
    /**
     * The bars should be hidden.
     */
    HIDE,

    /**
     * The bars should be visible.
     */
    UNHIDE;

    /**
     * Ordinals follow declaration order: HIDE is 0, UNHIDE is 1.
     */
    BarVisibility() {
    }
}
