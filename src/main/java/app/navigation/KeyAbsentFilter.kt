package app.navigation

import androidx.navigation.u_2

/** Returns true for keys that [source] does not hold; both [kind]s do the same. */
class KeyAbsentFilter(val source: u_2, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(pVal: Any?): Any? = when (kind) {
        0 -> {
            val key = (pVal as String)
            // source.b() is called for every key checked. This body keeps no copy of its result.
            !source.b().contains(key)
        }
        else -> !source.b().contains(pVal as String)
    }
}
