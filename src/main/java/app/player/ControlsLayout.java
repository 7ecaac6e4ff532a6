/*
 * Captures the arguments of one VideoViewerContent.VideoViewerWithBack call and replays it when m
 * runs with a composer and an Integer. The ten content fields are forwarded in declaration order,
 * followed by the composer and one flag word built from changed. No field changes after
 * construction, so repeated calls pass identical values.
 */
package app.player;

import androidx.compose.ui.r_2;

import nb.A_2;

import app.media3.VaultMediaItem;

import app.mediapager.VideoPlayerState;

import zb.a_2;
import zb.k_2;
import zb.n_2;

public final class ControlsLayout implements n_2 {

    public final VaultMediaItem item;
    public final k_2 onCommand;

    public final a_2 onDismiss;
    public final a_2 onBack;

    public final r_2 modifier;

    public final k_2 onPlayerEvent;
    public final a_2 onClose;

    public final boolean hideControls;

    public final VideoPlayerState playerState;

    public final k_2 onPlayerStateChange;

    /**
     * The only flag word kept, so VideoViewerWithBack receives no defaults mask from this wrapper.
     */
    public final int changed;

    public ControlsLayout(VaultMediaItem item, k_2 onCommand, a_2 onDismiss, a_2 onBack, r_2 modifier, k_2 onPlayerEvent, a_2 onClose, boolean hideControls, VideoPlayerState playerState, k_2 onPlayerStateChange, int changed) {
        this.item = item;
        this.onCommand = onCommand;
        this.onDismiss = onDismiss;
        this.onBack = onBack;
        this.modifier = modifier;
        this.onPlayerEvent = onPlayerEvent;
        this.onClose = onClose;
        this.hideControls = hideControls;
        this.playerState = playerState;
        this.onPlayerStateChange = onPlayerStateChange;
        this.changed = changed;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) obj;
        ((Integer) obj2).getClass();
        // The getClass line above throws on a null second argument, and the cast fails on a
        // non-Integer; otherwise its value is ignored. OR-ing 1 sets the lowest bit, so changed 6
        // becomes 7 before b_2.y.
        int changedFlags = androidx.compose.runtime.b_2.y(this.changed | 1);
        VaultMediaItem item = this.item;
        k_2 onCommand = this.onCommand;
        a_2 onDismiss = this.onDismiss;
        a_2 onBack = this.onBack;
        r_2 modifier = this.modifier;
        k_2 onPlayerEvent = this.onPlayerEvent;
        a_2 onClose = this.onClose;
        boolean hideControls = this.hideControls;
        VideoPlayerState playerState = this.playerState;
        k_2 onPlayerStateChange = this.onPlayerStateChange;
        // The composer and the flag word go after the ten stored arguments.
        VideoViewerContent.VideoViewerWithBack(item, onCommand, onDismiss, onBack, modifier, onPlayerEvent, onClose, hideControls, playerState, onPlayerStateChange, composer, changedFlags);
        return A_2.a;
    }
}
