/*
 * Holds the int codes 1 to 3 for indirect touch event types together with a shared Compose
 * companion instance; the class is abstract, so it cannot be instantiated.
 */
package app.input.indirect;

import androidx.compose.ui.input.indirect.IndirectTouchEventType$Companion;

public abstract class IndirectTouchEventTypes {
    public static final IndirectTouchEventType$Companion COMPANION = new IndirectTouchEventType$Companion(null);
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
}
