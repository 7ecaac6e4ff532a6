/*
 * Sets the flag fromUser to true in the saved state of a SubsamplingController's decoder provider
 * each time the step runs. m builds a new instance through a, copying holder with the given
 * completion, and runs n with A_2.a.
 */
package app.media.pager;

import Tc.w_2;
import app.imageload.subsampling.SubsamplingController;
import kotlin.coroutines.Continuation;
import nb.A_2;
import rb.i_2;
import zb.n_2;

public final class UserInputCoroutine extends i_2 implements n_2 {

    public final SubsamplingController holder;

    public UserInputCoroutine(SubsamplingController holder, Continuation completion) {
        super(2, completion);
        this.holder = holder;
    }

    @Override
    public final Continuation a(Object value, Continuation completion) {
        return new UserInputCoroutine(holder, completion);
    }

    @Override
    public final Object m(Object scope, Object completion) {
        UserInputCoroutine coroutine = (UserInputCoroutine) a((w_2) scope, (Continuation) completion);
        A_2 unit = A_2.a;
        coroutine.n(unit);
        return unit;
    }

    @Override
    public final Object n(Object result) {
        qb.a_2 suspended = qb.a_2.COROUTINE_SUSPENDED;
        C.c_2.w(result);
        // holder, decoderProvider and savedState must each be non-null. Nothing here ever sets the
        // flag back to false.
        holder.decoderProvider.savedState.putFlag("fromUser", true);
        return A_2.a;
    }
}
