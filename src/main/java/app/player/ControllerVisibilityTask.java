/*
 * Coroutine block that sets whether playerView uses its controller: hideControls true turns it off
 * and false turns it on. a builds a fresh copy bound to a new completion, and m runs a and then n
 * on that copy with A_2.a as input.
 */
package app.player;

import F3.C_2;

import Tc.w_2;

import nb.A_2;

import rb.i_2;

import zb.n_2;

public final class ControllerVisibilityTask extends i_2 implements n_2 {

    public final boolean hideControls;

    public final C_2 playerView;

    public ControllerVisibilityTask(boolean hideControls, C_2 playerView, kotlin.coroutines.d_2 completion) {
        super(2, completion);
        this.hideControls = hideControls;
        this.playerView = playerView;
    }

    @Override
    public final kotlin.coroutines.d_2 a(Object obj, kotlin.coroutines.d_2 completion) {
        return new ControllerVisibilityTask(this.hideControls, this.playerView, completion);
    }

    @Override
    public final Object n(Object obj) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(obj);
        boolean hideControls = this.hideControls;
        C_2 playerView = this.playerView;
        if (hideControls) {
            playerView.setUseController(false);
        } else {
            playerView.setUseController(true);
        }
        return A_2.a;
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        // The first argument must be a w_2. The completion goes to the copy, so this instance is
        // left untouched.
        ControllerVisibilityTask controllerVisibilityTask = (ControllerVisibilityTask) a((w_2) obj, (kotlin.coroutines.d_2) obj2);
        A_2 unit = A_2.a;
        controllerVisibilityTask.n(unit);
        return unit;
    }
}
