/*
 * Adapts a suspend function into one returning Unit, which passes the delegate's value, a
 * cancellation or any other thrown error to the callback instead of letting it escape.
 */
package app.dispatch2

import app.callbacks.CompletionCallback
import app.jobs.LaunchScope
import java.util.concurrent.CancellationException

/**
 * Runs [delegate] and reports its result, cancellation or failure to [callback].
 */
class ForwardingSuspendLambda(private val delegate: suspend (LaunchScope) -> Any?, private val callback: CompletionCallback) :
    suspend (LaunchScope) -> Unit {

    override suspend fun invoke(scope: LaunchScope) {
        try {
            callback.set(delegate(scope))
        } catch (e: CancellationException) {
            callback.setCancelled()
        } catch (th: Throwable) {
            callback.setException(th)
        }
    }
}
