/*
 * Wraps the target Long as a PackedOffset, builds w_2 from a density-based TaskAdapter, and has
 * u_2 join it with the receiver's a, current d() value and converted target; a_2 over these goes
 * to H_2.a with f.
 */
package app.animation.gesture

import androidx.compose.animation.core.H_2
import androidx.compose.animation.core.a_2
import androidx.compose.animation.core.d_2
import androidx.compose.animation.core.r_2
import androidx.compose.animation.core.u_2
import androidx.compose.animation.core.w_2
import app.adapter.TaskAdapter
import app.dispatch4.ScrollCallback
import app.geometry.PackedOffset
import app.scroll.ScrollListener
import app.unit.ScreenDensity
import kotlinx.coroutines.CoroutineScope

internal suspend fun d_2.animateLoadContinuation(scope: CoroutineScope, target: Long, density: ScreenDensity, onFrame: ScrollListener): Any? {
     val vector1 = PackedOffset(target);
     val delegate = TaskAdapter(density);
     val decayAnimation = w_2(delegate);
     val dragCallback = ScrollCallback(onFrame, scope, this, 5);
     val initValue = this.d();
     val animateParams = this.a;
     // The as cast throws ClassCastException if the converter returns anything but an r_2.
     val invoke = animateParams.a.invoke(vector1) as r_2;
     val animationState = u_2(decayAnimation, animateParams, initValue, invoke);
     val l = this.c.Y;
     return H_2.a(this.f, a_2(this, vector1, animationState, l, dragCallback, null))
}
