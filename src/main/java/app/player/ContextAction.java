/*
 * Deferred action whose c forwards its nine captured values, in constructor order, to
 * VideoViewerContent.openVideo and then returns A_2.a. The three h0_2 holders are object
 * references, so any value openVideo writes into them is seen by every other code holding the same
 * objects.
 */
package app.player;

import android.content.Context;

import androidx.compose.runtime.h0_2;

import nb.A_2;

import app.media3.VaultMediaItem;

import zb.a_2;
import zb.k_2;

public final class ContextAction implements a_2 {

    public final LoginMode loginMode;
    public final VaultMediaItem item;

    public final Context context;
    public final k_2 onCommand;

    public final a_2 onDismiss;

    public final h0_2 shownState;
    public final e.d_2 launcher;

    public final h0_2 pendingState;

    public final h0_2 resultState;

    public ContextAction(LoginMode loginMode, VaultMediaItem item, Context context, k_2 onCommand, a_2 onDismiss, h0_2 shownState, e.d_2 launcher, h0_2 pendingState, h0_2 resultState) {
        this.loginMode = loginMode;
        this.item = item;
        this.context = context;
        this.onCommand = onCommand;
        this.onDismiss = onDismiss;
        this.shownState = shownState;
        this.launcher = launcher;
        this.pendingState = pendingState;
        this.resultState = resultState;
    }

    @Override
    public final Object c() {
        h0_2 pendingState = this.pendingState;
        h0_2 resultState = this.resultState;
        // pendingState and resultState go last, after launcher, matching openVideo's parameter
        // order.
        VideoViewerContent.openVideo(this.loginMode, this.item, this.context, this.onCommand, this.onDismiss, this.shownState, this.launcher, pendingState, resultState);
        return A_2.a;
    }
}
