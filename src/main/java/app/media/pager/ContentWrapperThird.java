/*
 * Replays an AudioControls call with the text, label, Modifier, enabled flag and click value
 * captured at construction. The stored flags value is passed through unchanged as the last
 * argument.
 */
package app.media.pager;

import androidx.compose.ui.Modifier;
import runnables.AudioState;
import nb.A_2;
import zb.n_2;

public final class ContentWrapperThird implements n_2 {

    public final O0.e_2 text;

    public final String label;

    public final Modifier modifier;

    public final boolean enabled;

    public final zb.a_2 onClick;

    public final int flags;

    public ContentWrapperThird(O0.e_2 text, String label, Modifier modifier, boolean enabled, zb.a_2 onClick, int changed, int flags) {
        this.text = text;
        this.label = label;
        this.modifier = modifier;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object m(Object a, Object b) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
        ((Integer) b).intValue();
        // This local shadows the field, which is why the call below must read the stored value as
        // this.flags. The local carries updateChangedFlags(1), not the stored value.
        int flags = androidx.compose.runtime.b_2.updateChangedFlags(1);
        AudioState.AudioControls(text, label, modifier, enabled, onClick, composer, flags, this.flags);
        return A_2.a;
    }
}
