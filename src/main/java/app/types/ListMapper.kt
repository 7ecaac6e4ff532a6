/*
 * Adapts a list to ActionCallback. The constructor that takes a ListSource selects mode 0, which
 * maps every item through K_2.h and drops null results. The single-argument constructor selects
 * mode 1, which returns the list unchanged.
 */
package app.types

import callbacks.ActionCallback
import com.google.android.gms.internal.auth.K_2
import types.impl.TypeNode

class ListMapper private constructor(
    @JvmField val mode: Int,
    @JvmField val items: List<*>,
) : ActionCallback {

    /**
     * The source argument is not stored or used; it only selects mode 0.
     */
    constructor(items: List<*>, source: ListSource) : this(0, items)

    constructor(items: List<*>) : this(1, items)

    override fun compute(): Any {
        return when (mode) {
            0 -> {
                // Maps each type and keeps only the non-null results
                val result = ArrayList<TypeNode>()
                for (item in items) {
                    // Each item must be a TypeNode, or the cast throws ClassCastException.
                    val type = K_2.h(item as TypeNode)
                    if (type != null) {
                        result.add(type)
                    }
                }
                result
            }
            else -> items
        }
    }
}
