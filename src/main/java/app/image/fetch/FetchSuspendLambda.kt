/*
 * Two-argument suspend lambda that captures the fetcher, decoder and result references along with
 * the options, cache key and request. Its first step passes the references' current elements to
 * FetchEngine.fetch. If fetch suspends, a second step returns the value it is resumed with.
 */
package app.image.fetch

import Tc.w_2
import app.image.result.FetchOptions
import app.image.result.FetchOutcome
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import nb.A_2
import zb.n_2

/**
 * Suspend lambda that calls [FetchEngine.fetch] with the captured state.
 */
class FetchSuspendLambda(
    val owner: FetchEngine,
    val fetcher: Ref.ObjectRef<*>,
    val decoder: Ref.ObjectRef<*>,
    val options: FetchOptions,
    val cacheKey: Any?,
    val result: Ref.ObjectRef<*>,
    val request: coil3.f_2,
    completion: Continuation<Any?>?,
) : rb.i_2(2, completion), n_2 {

    var label = 0

    /**
     * Builds a fresh copy with the same captured state and the new completion, ignoring the first
     * argument.
     */
    override fun a(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        FetchSuspendLambda(owner, fetcher, decoder, options, cacheKey, result, request, completion as Continuation<Any?>)

    /**
     * Casts both arguments, creates a copy and runs its first step.
     */
    override fun m(p1: Any?, p2: Any?): Any? =
        (a(p1 as w_2, p2 as Continuation<*>) as FetchSuspendLambda).n(A_2.a)

    override fun n(value: Any?): Any? {
        val suspended = qb.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                C.c_2.w(value)
                // The elements are read at this step rather than at construction, so changes made
                // to the shared references beforehand are seen.
                val currentFetcher = fetcher.element as coil3.fetch.g_2?
                val currentDecoder = decoder.element as coil3.d_2?
                val currentResult = result.element as FetchOutcome?
                label = 1
                // label becomes 1 before the call, so a resume after suspension lands in the
                // second branch.
                val outcome = FetchEngine.fetch(
                    owner, currentFetcher, currentDecoder, options, cacheKey, currentResult, request, this
                )

                // A suspension marker is passed straight up; any other outcome is returned at
                // once.
                if (outcome == suspended) {
                    return suspended
                }
                return outcome
            }
            1 -> {
                C.c_2.w(value)
                return value
            }

            else -> {
                // Any label other than 0 or 1 means the lambda was resumed without first being
                // started.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
