package app.dispatch4

import java.lang.ref.WeakReference

/**
 * A one-argument function, selected by [kind].
 */
class MappingFunction(private val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? =
        when (kind) {
            // Whether the purchase list holds anything.
            9 -> (value as Collection<*>?)?.isNotEmpty() == true
            // A weak reference whose object is gone.
            10 -> (value as WeakReference<*>).get() == null
            // A layout that places nothing.
            12 -> Unit
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
