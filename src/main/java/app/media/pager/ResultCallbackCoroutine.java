/*
 * Hands the display name of the screen state's current item to callback once per run, or null when
 * getCurrentItem returns null. m builds a fresh instance through a and runs n on it with A_2.a. A
 * null callback turns the run into a no-op.
 */
package app.media.pager;

import Tc.w_2;
import app.media3.VaultMediaItem;
import app.mediapager.MediaPagerScreenState;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.k_2;
import zb.n_2;

public final class ResultCallbackCoroutine extends i_2 implements n_2 {

    public final MediaPagerScreenState source;

    public final k_2 callback;

    public ResultCallbackCoroutine(MediaPagerScreenState source, k_2 callback, Continuation completion) {
        super(2, completion);
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        return new ResultCallbackCoroutine(source, callback, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        ResultCallbackCoroutine coroutine = (ResultCallbackCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        VaultMediaItem item = source.getCurrentItem();
        A_2 handled = A_2.a;
        k_2 callback = this.callback;
        // Reports the current item's name, or null when there is no current item.
        if (item != null) {
            if (callback != null) {
                callback.invoke(item.getDisplayName());
                // While A_2.a is non-null this returns at once, so the null call below does not
                // follow the name.
                if (A_2.a != null) {
                    return handled;
                }
            }
        }
        // Reached when item is null, and callback then receives null.
        if (callback != null) {
            callback.invoke(null);
        }
        return handled;
    }
}
