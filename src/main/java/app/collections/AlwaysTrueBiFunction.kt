/*
 * Two-argument predicate that ignores both arguments and returns true; ALWAYS_TRUE is the shared
 * instance.
 */
package app.collections

import kotlin.jvm.internal.Lambda

class AlwaysTrueBiFunction(arity: Int) : Lambda<Boolean>(arity), Function2<Nothing, Nothing, Boolean> {
    companion object {
        @JvmField
        val ALWAYS_TRUE = AlwaysTrueBiFunction(2)
    }

    override fun invoke(p1: Nothing, p2: Nothing): Boolean {
        return true
    }
}
