/*
 * Holds a MediaPagerScreenState, two k_2 values, a PlayerConfig, five zb.a_2 values and an enabled
 * flag. When m runs, it passes them all in constructor order to ImageIconCache.MediaPagerHeader.
 * The first argument of m is handed on as the composer, and the result is A_2.a.
 */
package app.media.pager;

import app.icons.ImageIconCache;
import app.mediapager.MediaPagerScreenState;
import app.player.PlayerConfig;
import nb.A_2;
import zb.k_2;
import zb.n_2;

public final class ContentWrapperAlt implements n_2 {

    public final MediaPagerScreenState state;

    public final k_2 onClick;

    public final PlayerConfig config;

    public final k_2 onLongClick;

    public final zb.a_2 onStart;

    public final zb.a_2 onEnd;

    public final zb.a_2 onScroll;

    public final zb.a_2 onFling;

    public final boolean enabled;

    public final zb.a_2 onDrag;

    public ContentWrapperAlt(MediaPagerScreenState state, k_2 onClick, PlayerConfig config, k_2 onLongClick, zb.a_2 onStart, zb.a_2 onEnd, zb.a_2 onScroll, zb.a_2 onFling, boolean enabled, zb.a_2 onDrag, int changed) {
        this.state = state;
        this.onClick = onClick;
        this.config = config;
        this.onLongClick = onLongClick;
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.onScroll = onScroll;
        this.onFling = onFling;
        this.enabled = enabled;
        this.onDrag = onDrag;
    }

    @Override
    public final Object m(Object a, Object b) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
        ((Integer) b).intValue();
        // Uses the fixed value 1, so the header is called with the same flags word on every
        // invocation.
        int flags = androidx.compose.runtime.b_2.updateChangedFlags(1);
        ImageIconCache.MediaPagerHeader(state, onClick, config, onLongClick, onStart, onEnd, onScroll, onFling, enabled, onDrag, composer, flags);
        return A_2.a;
    }
}
