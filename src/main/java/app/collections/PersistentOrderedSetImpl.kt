/*
 * Set view over an Oc.b_2 map: the elements are the map's keys, size and membership come from the
 * map, and iteration is handed to V_2.
 */
package app.collections

import Mc.e_2
import P1.V_2
import Rc.c_2

class PersistentOrderedSetImpl(
    val hashMap: Oc.b_2<Any?, Nothing>
) : AbstractSet<Any?>(), e_2<Any?> {

    companion object {
        @JvmField
        val EMPTY = PersistentOrderedSetImpl(Oc.b_2.emptyOf())
    }

    // This set reports the size of its backing map.
    override val size: Int
        get() = hashMap.size

    override fun contains(element: Any?): Boolean {
        return hashMap.containsKey(element)
    }

    override fun iterator(): Iterator<Any?> =
        V_2(hashMap)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other is Set<*>) {
            // Sets of different sizes can't be equal, so the element-wise check is skipped; for
            // example, sizes 3 and 4 return false.
            val sizeDelta = size - other.size // fast negative check
            if (sizeDelta != 0) return false
            // Two instances compare their backing structures through b.a, and ALWAYS_TRUE accepts
            // every value pair, so only the keys decide.
            return when (other) {
                is PersistentOrderedSetImpl ->
                    hashMap.b.a(other.hashMap.b, AlwaysTrueBiFunction.ALWAYS_TRUE)
                // comparing against a builder compares the elements
                is c_2<*> -> super.equals(other)
                else -> super.equals(other)
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
