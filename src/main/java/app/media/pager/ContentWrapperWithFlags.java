/*
 * Captures the arguments of a Checks.MediaPagerHost call: the MediaPagerContentState, callbacks,
 * config, layout state, Modifier, three flags and two separate changed words. Each run of m
 * rebuilds two flags words from the changed values. It then calls the host with its first argument
 * as the composer and returns A_2.a.
 */
package app.media.pager;

import androidx.compose.ui.Modifier;
import app.mediapager.VideoPlayerState;
import app.player.PlayerConfig;
import checks.Checks;
import nb.A_2;
import zb.k_2;
import zb.n_2;

public final class ContentWrapperWithFlags implements n_2 {

    public final MediaPagerContentState controller;

    public final k_2 onPageChanged;

    public final PlayerConfig config;

    public final VideoPlayerState layout;

    public final zb.a_2 onBack;

    public final Modifier modifier;

    public final boolean flagA;

    public final boolean flagB;

    public final boolean flagC;

    public final zb.a_2 onEnter;

    public final zb.a_2 onExit;

    public final zb.a_2 onDrag;

    /**
     * Only this word gets its lowest bit set before use. changedB is passed through
     * updateChangedFlags as it is.
     */
    public final int changedA;

    public final int changedB;

    public ContentWrapperWithFlags(MediaPagerContentState controller, k_2 onPageChanged, PlayerConfig config, VideoPlayerState layout, zb.a_2 onBack, Modifier modifier, boolean flagA, boolean flagB, boolean flagC, zb.a_2 onEnter, zb.a_2 onExit, zb.a_2 onDrag, int changedA, int changedB) {
        this.controller = controller;
        this.onPageChanged = onPageChanged;
        this.config = config;
        this.layout = layout;
        this.onBack = onBack;
        this.modifier = modifier;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.onEnter = onEnter;
        this.onExit = onExit;
        this.onDrag = onDrag;
        this.changedA = changedA;
        this.changedB = changedB;
    }

    @Override
    public final Object m(Object a, Object b) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) a;
        ((Integer) b).intValue();
        // With changedA of 4, the value passed to updateChangedFlags is 5. With changedB of 4, the
        // second call receives 4.
        int flagsA = androidx.compose.runtime.b_2.updateChangedFlags(changedA | 1);
        int flagsB = androidx.compose.runtime.b_2.updateChangedFlags(changedB);
        Checks.MediaPagerHost(controller, onPageChanged, config, layout, onBack, modifier, flagA, flagB, flagC, onEnter, onExit, onDrag, composer, flagsA, flagsB);
        return A_2.a;
    }
}
