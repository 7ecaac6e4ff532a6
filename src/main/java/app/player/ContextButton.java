/*
 * Composes a button whose click action is a DispatchTask built from the captured login mode, item,
 * context, launcher and two state holders. m first asks O whether this pass must run. If it must,
 * m checks four inputs with h and reuses the task read from L unless one check is true or nothing
 * is stored yet. The task then becomes the first argument of T0_2.b, together with
 * VideoViewerContent.buttonContent.
 */
package app.player;

import android.content.Context;

import androidx.compose.material3.T0_2;
import androidx.compose.runtime.h0_2;

import nb.A_2;

import app.media3.VaultMediaItem;

import app.dispatch4.DispatchTask;

import zb.n_2;

public final class ContextButton implements n_2 {

    public final LoginMode loginMode;
    public final VaultMediaItem item;

    public final Context context;
    public final e.d_2 launcher;

    public final h0_2 shownState;

    public final h0_2 pendingState;

    public ContextButton(LoginMode loginMode, VaultMediaItem item, Context context, e.d_2 launcher, h0_2 shownState, h0_2 pendingState) {
        this.loginMode = loginMode;
        this.item = item;
        this.context = context;
        this.launcher = launcher;
        this.shownState = shownState;
        this.pendingState = pendingState;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        androidx.compose.runtime.o_2 composer = (androidx.compose.runtime.o_2) obj;
        int intValue = ((Integer) obj2).intValue();
        // intValue 2 gives changed false, while 0, 1 or 3 give true; force keeps only the lowest
        // bit.
        boolean changed = (intValue & 3) != 2;
        int force = intValue & 1;
        androidx.compose.runtime.u_2 composerImpl = (androidx.compose.runtime.u_2) composer;
        if (composerImpl.O(force, changed)) {
            LoginMode loginMode = this.loginMode;
            boolean loginModeChanged = composerImpl.h(loginMode);
            VaultMediaItem item = this.item;
            boolean itemChanged = loginModeChanged | composerImpl.h(item);
            Context context = this.context;
            boolean contextChanged = itemChanged | composerImpl.h(context);
            e.d_2 launcher = this.launcher;
            // Non-short-circuit | makes h run for all four inputs on every pass.
            boolean anyChanged = contextChanged | composerImpl.h(launcher);
            Object remembered = composerImpl.L();
            // Recreate the click action only when one of its inputs changed
            if (anyChanged || remembered == androidx.compose.runtime.o_2.a.getEmpty()) {
                // shownState and pendingState are not checked with h, so replacing only those
                // objects keeps the earlier task.
                DispatchTask dispatchTask = new DispatchTask(this.shownState, loginMode, item, context, launcher, this.pendingState, 3);
                composerImpl.g0(dispatchTask);
                remembered = dispatchTask;
            }
            T0_2.b((zb.a_2) remembered, null, false, null, null, null, null, VideoViewerContent.buttonContent, composerImpl, 805306368);
        } else {
            // Taken when O returns false, so nothing above is composed on this pass.
            composerImpl.R();
        }
        return A_2.a;
    }
}
