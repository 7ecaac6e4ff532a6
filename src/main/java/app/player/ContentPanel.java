/*
 * Captures the arguments of one VideoViewerContent.VideoViewerScreen call so that m can issue it
 * later against a composer. m forwards the eleven stored values in constructor order, then the
 * composer and two flag words built from changed and defaults, and returns A_2.a.
 */
package app.player;

import nb.A_2;

import app.media3.VaultMediaItem;

import app.mediapager.VideoPlayerState;

import zb.a_2;
import zb.k_2;
import zb.n_2;

public final class ContentPanel implements n_2 {

    public final VaultMediaItem item;
    public final k_2 onCommand;

    public final LoginMode loginMode;
    public final VideoPlayerState playerState;

    public final a_2 onDismiss;

    public final boolean hideControls;
    public final boolean showActions;

    public final boolean fullscreen;

    public final a_2 onBack;

    public final a_2 onPrevious;

    public final a_2 onNext;
    /**
     * Flag mask fixed at construction; the Integer passed to m is not used in its place.
     */
    public final int changed;

    public final int defaults;

    public ContentPanel(VaultMediaItem item, k_2 onCommand, LoginMode loginMode, VideoPlayerState playerState, a_2 onDismiss, boolean hideControls, boolean showActions, boolean fullscreen, a_2 onBack, a_2 onPrevious, a_2 onNext, int changed, int defaults) {
        this.item = item;
        this.onCommand = onCommand;
        this.loginMode = loginMode;
        this.playerState = playerState;
        this.onDismiss = onDismiss;
        this.hideControls = hideControls;
        this.showActions = showActions;
        this.fullscreen = fullscreen;
        this.onBack = onBack;
        this.onPrevious = onPrevious;
        this.onNext = onNext;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) obj;
        ((Integer) obj2).getClass();
        // A null or non-Integer second argument fails in the getClass line above. With changed 0
        // the OR gives 1, so the lowest bit is set before b_2.y for any stored value.
        int changedFlags = androidx.compose.runtime.b_2.y(this.changed | 1);
        int defaultFlags = androidx.compose.runtime.b_2.y(this.defaults);
        VideoViewerContent.VideoViewerScreen(this.item, this.onCommand, this.loginMode, this.playerState, this.onDismiss, this.hideControls, this.showActions, this.fullscreen, this.onBack, this.onPrevious, this.onNext, composer, changedFlags, defaultFlags);
        return A_2.a;
    }
}
