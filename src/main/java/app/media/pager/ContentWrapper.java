/*
 * Keeps the pager item, callbacks, config, layout state and three flags given to the constructor.
 * Whenever m is invoked, it hands them in the same order to MediaPagerOverlay, passing its own
 * first argument as the composer. m then returns A_2.a.
 */
package app.media.pager;

import app.media3.VaultMediaItem;
import app.mediaoverlay.MediaPagerOverlayKt;
import app.mediapager.VideoPlayerState;
import app.player.PlayerConfig;
import nb.A_2;
import zb.k_2;
import zb.n_2;

public final class ContentWrapper implements n_2 {

    public final VaultMediaItem pagerState;

    public final k_2 onChange;

    public final PlayerConfig config;

    public final VideoPlayerState layout;

    public final zb.a_2 onStart;

    public final boolean flagA;

    public final boolean flagB;

    public final boolean flagC;

    public final zb.a_2 onEnd;

    public final zb.a_2 onScroll;

    public final zb.a_2 onFling;

    public ContentWrapper(VaultMediaItem pagerState, k_2 onChange, PlayerConfig config, VideoPlayerState layout, zb.a_2 onStart, boolean flagA, boolean flagB, boolean flagC, zb.a_2 onEnd, zb.a_2 onScroll, zb.a_2 onFling, int changed) {
        this.pagerState = pagerState;
        this.onChange = onChange;
        this.config = config;
        this.layout = layout;
        this.onStart = onStart;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.onEnd = onEnd;
        this.onScroll = onScroll;
        this.onFling = onFling;
    }

    @Override
    public final Object m(Object a, Object b) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
        ((Integer) b).intValue();
        // A constant 1 is passed through updateChangedFlags here rather than any stored value, so
        // every call gives MediaPagerOverlay the same flags word.
        int flags = androidx.compose.runtime.b_2.updateChangedFlags(1);
        MediaPagerOverlayKt.MediaPagerOverlay(pagerState, onChange, config, layout, onStart, flagA, flagB, flagC, onEnd, onScroll, onFling, composer, flags);
        return A_2.a;
    }
}
