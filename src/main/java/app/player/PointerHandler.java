/*
 * Pointer input handler that, when enabled, hands the scope to e1_2.d with a T_2 wrapping onTap;
 * when disabled it returns A_2.a at once.
 */
package app.player;

import nb.A_2;

import zb.k_2;

import androidx.compose.animation.core.T_2;
import androidx.compose.foundation.gestures.e1_2;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerHandler implements PointerInputEventHandler {

    public final boolean enabled;
    public final k_2 onTap;

    public PointerHandler(k_2 onTap, boolean enabled) {
        this.enabled = enabled;
        this.onTap = onTap;
    }

    @Override
    public final Object invoke(androidx.compose.ui.input.pointer.r_2 scope, kotlin.coroutines.d_2 continuation) {
        if (this.enabled) {
            Object result = e1_2.d(scope, null, new T_2(this.onTap, 8), continuation, 7);
            // A suspended result is passed straight up so the caller can resume later; any other
            // result is replaced by A_2.a.
            if (result == qb.a_2.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return A_2.a;
    }
}
