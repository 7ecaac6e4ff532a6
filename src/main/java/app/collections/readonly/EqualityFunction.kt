/*
 * A two-argument function object that returns whether its two arguments are equal by ==, passed as
 * the comparator to the trie node comparisons in PersistentMapWrapper.equals.
 */
package app.collections.readonly

import kotlin.jvm.internal.Lambda

class EqualityFunction(arity: Int, val kind: Int) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {
    companion object {
        @JvmField
        val KEY_EQUALITY: EqualityFunction = EqualityFunction(2, 0)

        @JvmField
        val VALUE_EQUALITY: EqualityFunction = EqualityFunction(2, 1)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both branches compare with ==, so KEY_EQUALITY and VALUE_EQUALITY return the same result
        // for any pair.
        when (kind) {
            0 -> {
                return p1 == p2
            }
            else -> {
                return p1 == p2
            }
        }
    }
}
