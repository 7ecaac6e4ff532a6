/*
 * Keeps the state of one FetchEngine.execute run across suspensions in mutable fields: the
 * request, the fetch references, the options, the label and the last result. Each resume re-enters
 * execute with this same object.
 */
package app.image.fetch

import app.image.result.FetchOptions
import kotlin.jvm.internal.Ref

/**
 * Continuation of [FetchEngine.execute]; keeps its state between suspensions.
 */
class FetchContinuation(
    val owner: FetchEngine,
    completion: rb.c_2?,
) : rb.c_2(completion) {

    var request: coil3.f_2? = null
    var fetcher: Ref.ObjectRef<*>? = null
    var decoder: Ref.ObjectRef<*>? = null
    var options: Ref.ObjectRef<*>? = null
    var cacheKey: Ref.ObjectRef<*>? = null
    var result: Any? = null
    var label = 0
    var sizeResolver: FetchOptions? = null
    var source: Any? = null

    /**
     * Stores the resumed value and sets the top bit of label. It then calls execute again with
     * this continuation and null for every other argument.
     */
    override fun n(value: Any?): Any? {
        this.result = value
        this.label = label or Int.MIN_VALUE
        return FetchEngine.execute(owner, null, null, null, null, this)
    }
}
