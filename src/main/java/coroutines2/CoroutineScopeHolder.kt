/*
 * Exposes a given context as a coroutine scope whose close() calls cancel(null) on that context.
 */
package coroutines2

import app.jobs.CoroutineScope
import app.jobs.cancel
import kotlin.coroutines.CoroutineContext

class CoroutineScopeHolder(override val coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {

  override fun close() = coroutineContext.cancel(null)
}
