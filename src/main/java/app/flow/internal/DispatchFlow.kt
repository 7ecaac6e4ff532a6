/*
 * A flow whose collect behaviour is chosen by the integer kind, with payload cast to the type that
 * kind expects. Kind 0 combines an array of flows, and kind 4 runs a suspend block against a
 * checked collector. The other kinds wrap the downstream collector in a ForwardingCollector with a
 * distinct mode number and collect another flow into it. A payload that does not match its kind
 * fails with a cast exception only when collect is called.
 */
@file:Suppress("UNCHECKED_CAST")

package app.flow.internal

import collectors.ForwardingCollector
import coroutines.ScopedCoroutine
import flowinternal.CheckedCollector
import flowinternal.CombineBlock
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DispatchFlow(
    val kind: Int,
    val payload: Any
) : Flow<Any?> {

    /**
     * Stores the block as kind 4, so collect invokes it directly.
     */
    constructor(block: suspend (CheckedCollector) -> Unit) : this(4, block)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                val flows = payload as Array<Flow<*>>
                val block = MultiCallbackLambda(0, flows)
                // Emits the first latest value that differs from the default mode.
                val transform = CombineSuspendLambda()
                val combineBlock = CombineBlock(flows, block, transform, collector, null)
                // Suspends the caller until the scoped coroutine bound to its continuation and the
                // combine block are handed off and finish.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val context = continuation.context
                    val coroutine = ScopedCoroutine(context, continuation, 1)
                    android.support.v4.media.session.a_2.D(coroutine, true, coroutine, combineBlock)
                }
            }

            // Kinds 1 to 3 and any unlisted kind forward an upstream flow, each through its own
            // forwarding mode.
            1 -> (payload as kotlinx.coroutines.flow.A_2).collect(ForwardingCollector(collector, 0))
            2 -> (payload as kotlinx.coroutines.flow.A_2).collect(ForwardingCollector(collector, 1))
            3 -> (payload as DispatchFlow).collect(ForwardingCollector(collector, 2))
            4 -> {
                val checkedCollector = CheckedCollector(collector, coroutineContext)
                try {
                    (payload as suspend (CheckedCollector) -> Unit).invoke(checkedCollector)
                } finally {
                    // Runs even when the block throws or is cancelled.
                    checkedCollector.release()
                }
            }

            else -> {
                (payload as Flow<Any?>).collect(ForwardingCollector(collector, 4))
            }
        }
    }
}
