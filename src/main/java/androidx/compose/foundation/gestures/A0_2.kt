/*
 * Runs one suspending call as a coroutine body: invoke builds a fresh copy through create and
 * starts invokeSuspend, which calls b on H0's g1 with I0 and true, then finishes with Unit either
 * at once or after being resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.gestures

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class A0_2(
    @JvmField val H0: D0_2,
    @JvmField val I0: Long,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // State of the hand-written coroutine state machine: 0 = not started, 1 = resumed after suspension
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val g1 = H0.g1
                // Set before the call so that a later resume lands in branch 1 instead of
                // repeating the call.
                label = 1
                if (g1.b(I0, true, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * Copies H0 and I0 into a new instance so each invocation has its own label starting at 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return A0_2(H0, I0, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as A0_2).invokeSuspend(Result.success(Unit))
    }


}
