/*
 * Suspends until the loader currently held by source finishes load, then returns its result.
 */
package app.load

import kotlinx.coroutines.CoroutineScope

class ResultLoader(val source: LoaderHolder) {
    suspend fun CoroutineScope.load(): Any? {
        val loader = source.loader
        return loader.load()
    }
}
