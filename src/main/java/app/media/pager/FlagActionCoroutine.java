/*
 * Runs a one-shot step that fires onAction only while the screen state reports slideshow mode. m
 * builds a fresh instance through a, then runs its body via n with A_2.a. a ignores its value
 * argument and copies source and onAction into the new instance with the given completion.
 */
package app.media.pager;

import Tc.w_2;
import app.mediapager.MediaPagerScreenState;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.n_2;

public final class FlagActionCoroutine extends i_2 implements n_2 {

    public final MediaPagerScreenState source;

    public final zb.a_2 onAction;

    public FlagActionCoroutine(MediaPagerScreenState source, zb.a_2 onAction, Continuation completion) {
        super(2, completion);
        this.source = source;
        this.onAction = onAction;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        return new FlagActionCoroutine(source, onAction, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        FlagActionCoroutine coroutine = (FlagActionCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        // isInSlideshowMode is read when n runs, not when the instance was built. A null onAction
        // is skipped.
        if (source.isInSlideshowMode) {
            zb.a_2 callback = onAction;
            if (callback != null) {
                callback.c();
            }
        }
        return A_2.a;
    }
}
