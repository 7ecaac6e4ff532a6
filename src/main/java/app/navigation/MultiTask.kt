/*
 * Puts several function bodies behind one Function1, chosen by kind, with five slots cast back per
 * body. Kind 0 adds a navigation entry with a slice of a shared entry list. Kind 1 launches an
 * image load continuation on the main dispatcher. Kind 2 forwards to
 * AnchoredDraggableState.Companion.h. Kind 3 applies a pending scroll and reports whether one ran,
 * and any other kind registers a result launcher.
 */
package app.navigation

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.gestures.W_2
import app.imageload.ImageRequestKey
import app.imageload.subsampling.ImageLoadContinuation
import app.imageload.subsampling.SubsamplingController
import app.result.LauncherHolder
import app.result.contract.ResultContract
import app.ui.attach.SyncCallbackWrapper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Function with several bodies selected by [kind]; the fields hold the values each body captured.
 */
class MultiTask(
    val f0: Any?, val f1: Any?, val f2: Any?, val f3: Any?, val f4: Any?,
    val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Stores settledCalled first and fixes kind to 3, matching the order in which the kind 3 body
     * reads the slots.
     */
    constructor(
        scrollBy: androidx.compose.foundation.gestures.i0_2,
        consumeRemainingVelocity: Ref.ObjectRef<*>,
        previousValue: Ref.FloatRef,
        consumeVelocity: androidx.compose.foundation.gestures.L0_2,
        settledCalled: Ref.BooleanRef,
    ) : this(settledCalled, scrollBy, consumeRemainingVelocity, previousValue, consumeVelocity, 3)

    override fun invoke(pVal: Any?): Any? {
        return when (kind) {
            0 -> {
                val x = pVal as androidx.navigation.j
                (f0 as Ref.BooleanRef).element = true
                val entries = f1 as ArrayList<*>
                val index = entries.indexOf(x)
                // The slice runs from the index held in f2 through this entry, and f2 then moves
                // past it, so later calls get adjacent, non-overlapping slices. For example, start
                // 0 with the entry at index 2 passes items 0 to 2 and sets f2 to 3. An entry not
                // in the list gets an empty list and leaves f2 unchanged.
                val customAnimations: List<*> = if (index != -1) {
                    val start = (f2 as Ref.IntRef).element
                    val endExclusive = index + 1
                    val subList = entries.subList(start, endExclusive)
                    (f2 as Ref.IntRef).element = endExclusive
                    subList
                } else {
                    emptyList<Any?>()
                }
                (f3 as MimeUtils).addToBackStack(x.q, f4 as Bundle?, x, customAnimations)
                Unit
            }
            1 -> {
                val scope = f0 as CoroutineScope
                val context = f1 as Context
                val imageRequestKey = f2 as ImageRequestKey
                val subsamplingController = f3 as SubsamplingController
                val state = f4 as androidx.compose.runtime.h0_2
                val loadState = pVal as coil3.compose.h_2
                // Dispatchers.Main.immediate runs the block at once when already on the main
                // thread instead of posting it.
                scope.launch(
                    Dispatchers.Main.immediate,
                    block = ImageLoadContinuation(context, imageRequestKey, subsamplingController, loadState, state, null)
                )
                Unit
            }
            2 -> androidx.compose.foundation.gestures.AnchoredDraggableState.Companion.h(
                f0 as Function1<Any?, Any?>,
                f1 as Function0<Any?>,
                f2 as androidx.compose.animation.core.l_2,
                f3 as androidx.compose.animation.core.v_2,
                f4 as Function1<Any?, Any?>,
                pVal
            )
            3 -> {
                val settledCalled = f0 as Ref.BooleanRef
                val scrollScope = f1 as androidx.compose.foundation.gestures.i0_2
                val consumeRemainingVelocity = f2 as Ref.ObjectRef<Any?>
                val previousValue = f3 as Ref.FloatRef
                val consumeVelocity = f4 as androidx.compose.foundation.gestures.L0_2
                val x = pVal as Float

                // When i0_2.f yields null, nothing changes and false is returned. Otherwise the
                // result is applied and merged into consumeRemainingVelocity, previousValue is
                // recomputed through consumeVelocity, and settledCalled is set from W_2.a of its
                // difference from x.
                val performScroll = androidx.compose.foundation.gestures.i0_2.f(scrollScope.f)
                if (performScroll != null) {
                    scrollScope.g(performScroll)
                    val combined = (consumeRemainingVelocity.element as androidx.compose.foundation.gestures.X_2).a(performScroll)
                    consumeRemainingVelocity.element = combined
                    previousValue.element = consumeVelocity.g(consumeVelocity.e(combined.a))
                    settledCalled.element = !W_2.a(previousValue.element - x)
                }
                performScroll != null
            }
            else -> {
                // Registers the contract under key, keeps the returned launcher in holder, and
                // uses SyncCallbackWrapper kind 20 over state as the callback. The result is a new
                // x_2 built from 6 and holder.
                val holder = f0 as LauncherHolder
                val registry = f1 as androidx.activity.result.g_2
                val key = f2 as String
                val contract = f3 as ResultContract
                val state = f4 as androidx.compose.runtime.h0_2
                holder.launcher = registry.d(key, contract, SyncCallbackWrapper(20, state))
                androidx.compose.foundation.lazy.layout.x_2(6, holder)
            }
        }
    }
}
