/*
 * Stores the arguments of one of two Compose calls and replays that call each time m runs. The
 * constructor used fixes kind. m switches on kind, casts target and content back to the types that
 * constructor took, and calls MediaItemContent or AudioPanel with the stored enabled flag and
 * changed bits.
 */
package app.media.pager;

import androidx.compose.ui.Modifier;
import runnables.AudioState;
import app.media3.VaultMediaItem;
import app.mediaitem.MediaItemContentKt;
import nb.A_2;
import zb.k_2;
import zb.n_2;

public final class ComposeWrapper implements n_2 {
    // Selects which composable this wrapper restarts; set by the constructor used.
    public final int kind;

    /**
     * Holds a VaultMediaItem when kind is 0 and a Modifier otherwise, and m's casts depend on that
     * pairing.
     */
    public final Object target;

    public final nb.e_2 content;

    public final boolean enabled;

    /**
     * m sets the lowest bit on this value before passing it through updateChangedFlags, so 0
     * becomes 1 and 6 becomes 7.
     */
    public final int changed;

    public ComposeWrapper(VaultMediaItem item, k_2 callback, boolean enabled, int changed) {
        this.kind = 0;
        this.target = item;
        this.content = callback;
        this.enabled = enabled;
        this.changed = changed;
    }

    /**
     * Takes enabled first, unlike the other constructor, though both fill the same fields.
     */
    public ComposeWrapper(boolean enabled, Modifier target, F0.e_2 content, int changed) {
        this.kind = 1;
        this.enabled = enabled;
        this.target = target;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object m(Object a, Object b) {
        // Only 0 picks MediaItemContent. Every other value, including the 1 set by the second
        // constructor, takes the default branch.
        switch (kind) {
            case 0:
                ((Integer) b).intValue();
                VaultMediaItem item = (VaultMediaItem) target;
                k_2 callback = (k_2) content;
                androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
                int flags = androidx.compose.runtime.b_2.updateChangedFlags(changed | 1);
                MediaItemContentKt.MediaItemContent(item, callback, enabled, composer, flags);
                break;
            default:
                ((Integer) b).intValue();
                Modifier modifier = (Modifier) target;
                F0.e_2 insets = (F0.e_2) content;
                androidx.compose.runtime.o_2 composerB = (androidx.compose.runtime.o_2) a;
                int flagsB = androidx.compose.runtime.b_2.updateChangedFlags(changed | 1);
                AudioState.AudioPanel(enabled, modifier, insets, composerB, flagsB);
                break;
        }
        return A_2.a;
    }
}
