/*
 * Stores every argument of one VideoViewerContent.VideoPlayer call and replays that call when m is
 * invoked with a composer and an Integer. The constructor only copies its thirteen parameters into
 * final fields. m reads the eleven content fields back in declaration order and passes them on
 * unchanged, followed by the composer and two flag words derived from changed and defaults.
 * Because nothing is modified after construction, every call to m forwards the same arguments.
 */
package app.player;

import androidx.compose.ui.r_2;

import nb.A_2;

import app.media3.VaultMediaItem;

import app.mediapager.VideoPlayerState;

import zb.a_2;
import zb.k_2;
import zb.n_2;

public final class ContentLayout implements n_2 {

    public final VaultMediaItem item;
    public final k_2 onCommand;

    public final a_2 onDismiss;
    public final r_2 modifier;

    public final k_2 onPlayerEvent;

    public final k_2 onStateEvent;
    public final k_2 onControlEvent;

    public final a_2 onClose;

    public final VideoPlayerState playerState;

    public final k_2 onPlayerStateChange;

    public final boolean hideControls;
    /**
     * Bit mask that reaches VideoPlayer only after m sets its lowest bit and passes it through
     * b_2.y.
     */
    public final int changed;

    /**
     * Passed through b_2.y with its bits left as stored, unlike changed.
     */
    public final int defaults;

    public ContentLayout(VaultMediaItem item, k_2 onCommand, a_2 onDismiss, r_2 modifier, k_2 onPlayerEvent, k_2 onStateEvent, k_2 onControlEvent, a_2 onClose, VideoPlayerState playerState, k_2 onPlayerStateChange, boolean hideControls, int changed, int defaults) {
        this.item = item;
        this.onCommand = onCommand;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.onPlayerEvent = onPlayerEvent;
        this.onStateEvent = onStateEvent;
        this.onControlEvent = onControlEvent;
        this.onClose = onClose;
        this.playerState = playerState;
        this.onPlayerStateChange = onPlayerStateChange;
        this.hideControls = hideControls;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        // The first argument must be an o_2 composer; any other type throws ClassCastException
        // here.
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) obj;
        ((Integer) obj2).getClass();
        // The getClass call above throws if the second argument is null, and the cast fails if it
        // is not an Integer; its value is otherwise ignored. OR-ing 1 sets the lowest bit, so a
        // stored changed of 4 becomes 5 before b_2.y.
        int changedFlags = androidx.compose.runtime.b_2.y(this.changed | 1);
        int defaultFlags = androidx.compose.runtime.b_2.y(this.defaults);
        VaultMediaItem item = this.item;
        k_2 onCommand = this.onCommand;
        a_2 onDismiss = this.onDismiss;
        r_2 modifier = this.modifier;
        k_2 onPlayerEvent = this.onPlayerEvent;
        k_2 onStateEvent = this.onStateEvent;
        k_2 onControlEvent = this.onControlEvent;
        a_2 onClose = this.onClose;
        VideoPlayerState playerState = this.playerState;
        k_2 onPlayerStateChange = this.onPlayerStateChange;
        boolean hideControls = this.hideControls;
        // The composer and both flag words come after the eleven stored arguments.
        VideoViewerContent.VideoPlayer(item, onCommand, onDismiss, modifier, onPlayerEvent, onStateEvent, onControlEvent, onClose, playerState, onPlayerStateChange, hideControls, composer, changedFlags, defaultFlags);
        return A_2.a;
    }
}
