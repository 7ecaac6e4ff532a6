/*
 * Holds one shared PreviewLogger$Companion instance, created once at class load.
 */
package androidx.compose.ui.tooling;

public abstract class d_2 {
    public static final PreviewLogger$Companion a = new PreviewLogger$Companion(null);
}
