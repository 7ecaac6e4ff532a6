/*
 * Packages a class name, method name and argument array as a two-argument function that a composer
 * calls. When the composer does not skip the group, ComposableCaller.invokeComposable receives
 * both names, the composer and a copy of the arguments.
 */
package androidx.compose.ui.tooling;

import androidx.compose.runtime.o_2;
import androidx.compose.runtime.u_2;

import functions.Function2;

import java.util.Arrays;

import lang.Unit;

import preview.ComposableCaller;

public final class c_2 implements Function2 {
    public final String b;
    public final String q;
    public final Object[] X;

    @Override
    public final Object m(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        // Inactive only when the low two bits are exactly binary 10: changed=6 gives 6&3=2, so
        // inactive; changed=5 gives 1, so active.
        boolean active = (changed & 3) != 2;
        int forceBit = changed & 1;
        u_2 composerImpl = (u_2) composer;
        // Invokes the composable unless the composer may skip this group.
        if (composerImpl.O(forceBit, active)) {
            // A fresh array is passed, so the callee cannot overwrite the entries of X.
            Object[] args = Arrays.copyOf(X, X.length);
            ComposableCaller.invokeComposable(b, q, composerImpl, args);
        } else {
            composerImpl.R();
        }
        return Unit.INSTANCE;
    }

    public c_2(String className, String methodName, Object[] args) {
        this.b = className;
        this.q = methodName;
        X = args;
    }
}
