/*
 * Replays an AudioToggle call with the two flags, the click value and the Modifier captured at
 * construction. The first argument of m is handed over as the composer, along with a flags word
 * built from the constant 1.
 */
package app.media.pager;

import androidx.compose.ui.Modifier;
import runnables.AudioState;
import nb.A_2;
import zb.k_2;
import zb.n_2;

public final class ContentWrapperFourth implements n_2 {

    public final boolean flagA;

    public final boolean flagB;

    public final k_2 onClick;

    public final Modifier modifier;

    public ContentWrapperFourth(boolean flagA, boolean flagB, k_2 onClick, Modifier modifier, int changed) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public final Object m(Object a, Object b) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
        ((Integer) b).intValue();
        int flags = androidx.compose.runtime.b_2.updateChangedFlags(1);
        AudioState.AudioToggle(flagA, flagB, onClick, modifier, composer, flags);
        return A_2.a;
    }
}
