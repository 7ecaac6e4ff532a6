package app.dispatch4

import app.actioncenter.BasePage
import java.util.function.BiFunction

/**
 * A two-argument function, selected by [kind].
 */
class ReducerFunction(private val kind: Int) : BiFunction<Any?, Any?, Any?> {

    override fun apply(left: Any?, right: Any?): Any? =
        when (kind) {
            // Action center pages: the most severe level first, then by their order.
            2 -> {
                val first = left as BasePage
                val second = right as BasePage
                compareValuesBy(first, second, { it.level.ordinal }, { it.order })
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
