/*
 * Sends SimpleCommand.Unmute to callback when the screen state shows a video playing outside
 * immersive mode. m creates a new instance through a with the given completion and runs n, which
 * reads both flags from source at that moment.
 */
package app.media.pager;

import Tc.w_2;
import app.mediapager.MediaPagerScreenState;
import app.mediapager.SimpleCommand;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.k_2;
import zb.n_2;

public final class StateCheckCoroutine extends i_2 implements n_2 {

    public final MediaPagerScreenState source;

    public final k_2 callback;

    public StateCheckCoroutine(MediaPagerScreenState source, k_2 callback, Continuation completion) {
        super(2, completion);
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        return new StateCheckCoroutine(source, callback, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        StateCheckCoroutine coroutine = (StateCheckCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        MediaPagerScreenState state = source;
        // Both conditions must hold: a playing video in immersive mode, or no video at all, sends
        // nothing. callback is invoked without a null test, so it must be non-null whenever this
        // branch is taken.
        if (state.isPlayingVideo && !state.isInImmersiveMode) {
            callback.invoke(SimpleCommand.Unmute);
        }
        return A_2.a;
    }
}
