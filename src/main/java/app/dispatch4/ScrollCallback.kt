package app.dispatch4

import G0.h_2
import G0.i_2
import G0.n_2

import Tc.a0_2
import Tc.w_2
import Tc.y_2

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.Window

import androidx.compose.foundation.gestures.D0_2
import androidx.compose.foundation.gestures.G0_2
import androidx.compose.foundation.gestures.I0_2
import androidx.compose.foundation.gestures.j1_2
import androidx.compose.foundation.gestures.v_2
import androidx.compose.runtime.b1_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.i1_2
import androidx.compose.ui.input.pointer.E_2
import androidx.compose.ui.input.pointer.r_2
import androidx.compose.ui.layout.c0_2
import androidx.fragment.app.z_2
import androidx.navigation.fragment.FragmentNavigator

import com.velrenix.drive.DriveHelper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.internal.auth.K_2
import com.google.android.gms.internal.measurement.z1_2
import com.google.android.gms.internal.play_billing.n0_2
import com.brivinor.di.sync.SyncAdapterImpl
import com.brivinor.doors.CalculatorDoorDemoActivity

import kotlin.jvm.internal.u_2

// One class serves several callbacks; kind selects which one runs.
class ScrollCallback : zb.k_2 {
    /**
     * Selects which branch of invoke runs. The constructors fix it at 1, 2 or 7, or take it as an
     * argument. first, second and third hold that branch's inputs.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(
        first: androidx.compose.foundation.gestures.l_2,
        state: j1_2?,
        job: a0_2,
        scrollScope: I0_2,
    ) {
        kind = 1
        this.first = first
        second = job
        third = scrollScope
    }

    /**
     * The type of argument depends on kind. Each branch casts it, so a mismatched argument throws
     * ClassCastException.
     */
    override fun invoke(argument: Any?): Any? {
        var windowToken: IBinder? = null
        when (kind) {
            0 -> {
                val holder = first as i_2
                val registry = third as n_2
                val registries = holder.q
                // Rejects a duplicate key before touching either map, so a repeated key changes
                // nothing.
                if (registries.b(second)) {
                    throw IllegalArgumentException("Key $second was used multiple times ")
                }
                // Drops the key from holder.b before it is registered in holder.q.
                holder.b.remove(second)
                registries.m(second, registry)
                return h_2(holder, second, registry, 0)
            }
            1 -> {
                val node = first as androidx.compose.foundation.gestures.l_2
                val job = second as a0_2
                val scrollScope = third as I0_2
                val delta = argument as Float
                // When node.S0 is false the delta is negated for dispatch. Multiplying by sign
                // again puts consumed back in the caller's direction. Example: delta 10 gives -10
                // dispatched; a raw result of -4 gives consumed 4.
                val sign = if (node.S0) 1f else -1f
                val adjustedDelta = sign * delta
                val scrollLogic = node.R0
                val offset = scrollLogic.e(scrollLogic.h(adjustedDelta))
                val userInput = T0.i_2.UserInput
                val dispatchLogic = scrollScope.a
                val consumed = scrollLogic.g(scrollLogic.e(dispatchLogic.c(dispatchLogic.k, offset, userInput))) * sign
                // Any partial consumption cancels job. For example, 4 consumed of 10 cancels it.
                if (Math.abs(consumed) < Math.abs(delta)) {
                    y_2.h(job, "Scroll animation cancelled because scroll was not consumed ($consumed < $delta)")
                }
                return Unit
            }
            2 -> {
                val previous = first as u_2
                val scrollScope = second as G0_2
                val velocity = third as u_2
                val animationScope = argument as androidx.compose.animation.core.k_2
                // Only the change since the last frame is dispatched. For example, previous 30 and
                // animated value 42 give delta 12.
                val delta = ((animationScope.e as b1_2).value as Number).toFloat() - previous.b
                val consumed = scrollScope.a(delta)
                // Updated after dispatch so that the next frame's delta is measured from this
                // value.
                previous.b = ((animationScope.e as b1_2).value as Number).toFloat()
                velocity.b = (animationScope.a.b.invoke(animationScope.f) as Number).toFloat()
                // Runs only when more than 0.5 of this frame's delta went unconsumed. For example,
                // delta 12 with 11 consumed leaves 1.
                if (Math.abs(delta - consumed) > 0.5f) {
                    animationScope.a()
                }
                return Unit
            }
            3 -> {
                val velocityTracker = first as U0.d_2
                val pointerNode = second as r_2
                val dragNode = third as D0_2
                z1_2.f(velocityTracker, argument as androidx.compose.ui.input.pointer.o_2, K0.c_2.Zero)
                val density = androidx.compose.ui.node.f_2.u(pointerNode as E_2).b1.d()
                // The velocity must be read before the sample buffers below are cleared.
                val maxVelocity = velocityTracker.a(K_2.b(density, density))
                val xTracker = velocityTracker.a
                val xSamples = xTracker.d
                // Both axis trackers and velocityTracker.c are reset, so the next gesture starts
                // with no samples.
                ob.m_2.R(0, xSamples.size, null, xSamples)
                xTracker.e = 0
                val yTracker = velocityTracker.b
                val ySamples = yTracker.d
                ob.m_2.R(0, ySamples.size, null, ySamples)
                yTracker.e = 0
                velocityTracker.c = 0L
                val channel = dragNode.W0
                // With no channel, the computed velocity is dropped.
                if (channel != null) {
                    // A NaN on either axis is sent as 0 on that axis.
                    val velocity = K_2.b(
                        if (o1.q_2.b(maxVelocity).isNaN()) 0f else o1.q_2.b(maxVelocity),
                        if (!o1.q_2.c(maxVelocity).isNaN()) o1.q_2.c(maxVelocity) else 0f
                    )
                    channel.w(v_2(velocity))
                }
                return Unit
            }
            4 -> {
                val navigator = first as FragmentNavigator
                val fragment = second as z_2
                val entry = third as androidx.navigation.j
                val owner = argument
                val isPopped = navigator.g.any { it.b == fragment.c1 }
                // Nothing is registered when owner is null or navigator.g holds an entry whose b
                // equals fragment.c1.
                if (owner != null && !isPopped) {
                    val viewLifecycleOwner = fragment.r()
                    viewLifecycleOwner.b()
                    val lifecycle = viewLifecycleOwner.Z
                    // The observer is added only once the view lifecycle has reached at least
                    // CREATED.
                    if (lifecycle.d.compareTo(androidx.lifecycle.v_2.CREATED) >= 0) {
                        lifecycle.a(navigator.i.invoke(entry))
                    }
                }
                return Unit
            }
            5 -> {
                val handler = first as g6.i_2
                val scope = second as w_2
                val animatable = third as androidx.compose.animation.core.d_2
                val position = n0_2.C(((argument as androidx.compose.animation.core.d_2).d() as K0.c_2).a)
                // The coroutine is launched only when handler returns false.
                if (!(handler.invoke(e6.g_2(position)) as Boolean)) {
                    y_2.w(scope, null, null, c6.a_2(animatable, null), 3)
                }
                return Unit
            }
            6 -> {
                val helper = first as DriveHelper
                val context = second as Context
                val impl = third as SyncAdapterImpl
                return SyncAdapterImpl.syncWithAccount(helper, context, argument as GoogleSignInAccount, impl)
            }
            7 -> {
                val state: i1_2 = first as h0_2
                val placeholders = third as ArrayList<*>
                val scope = argument as c0_2
                // scope.b is true only while the two loops run. Placeholders are handled before
                // measurables.
                scope.b = true
                val size = placeholders.size
                for (index in 0 until size) {
                    (placeholders[index] as f0.m_2).b(scope)
                }
                // second is sized as a Collection but indexed as a List, so it must be a List.
                val otherSize = (second as Collection<*>).size
                for (index in 0 until otherSize) {
                    ((second as List<*>)[index] as f0.m_2).b(scope)
                }
                scope.b = false
                // state.value is read for the read itself; the result is discarded.
                state.value
                return Unit
            }
            else -> {
                // Handles every kind not listed above, including values above 7.
                val activity = second as Activity
                val dialog = third as i.m_2?
                if (dialog != null) {
                    try {
                        if (dialog.isShowing) {
                            val window: Window? = dialog.window
                            if (window != null) {
                                val decorView: View? = window.decorView
                                if (decorView != null) {
                                    windowToken = decorView.windowToken
                                }
                            }
                            if (windowToken != null) {
                                // Dismisses only a showing dialog whose decor view has a window
                                // token.
                                dialog.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        // A failed dismiss is logged and the demo still starts.
                        Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                    }
                }
                CalculatorDoorDemoActivity.startDemo(activity)
                return Unit
            }
        }
    }

    /**
     * Note that placeholders go to third and measurables to second.
     */
    constructor(state: h0_2, placeholders: ArrayList<*>, measurables: List<*>, flag: Boolean) {
        kind = 7
        first = state
        third = placeholders
        second = measurables
    }

    /**
     * Generic form, used for kinds without a dedicated constructor.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(
        previous: u_2,
        scrollScope: G0_2,
        velocity: u_2,
        flingBehavior: androidx.compose.foundation.gestures.o_2?,
    ) {
        kind = 2
        first = previous
        second = scrollScope
        third = velocity
    }
}
