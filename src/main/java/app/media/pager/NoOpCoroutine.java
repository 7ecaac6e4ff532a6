/*
 * Runs a step whose body, reached through m and then n, passes its result to C.c_2.w and calls
 * getClass on source before returning A_2.a. m builds the instance through a, which copies source
 * and callback with the new completion.
 */
package app.media.pager;

import Tc.w_2;
import app.mediapager.MediaPagerScreenState;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.k_2;
import zb.n_2;

public final class NoOpCoroutine extends i_2 implements n_2 {

    public final MediaPagerScreenState source;

    public final k_2 callback;

    public NoOpCoroutine(MediaPagerScreenState source, k_2 callback, Continuation completion) {
        super(2, completion);
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        return new NoOpCoroutine(source, callback, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        NoOpCoroutine coroutine = (NoOpCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        // getClass throws a NullPointerException when source is null, so source must be set before
        // the step runs.
        source.getClass();
        return A_2.a;
    }
}
