/*
 * Wraps placeable in a function object that, when invoked with a c0_2, positions it at x 0 and y 0
 * through one of three static c0_2 calls chosen by kind. It then always returns
 * UnitValue.INSTANCE.
 */
package compose.layout.placement

import androidx.compose.ui.layout.c0_2
import androidx.compose.ui.layout.d0_2
import app.common.UnitValue
import app.functions.UnaryFunction
import kotlin.jvm.internal.n_2

// Places the placeable at the origin; kind selects which placement call is used.
class PlacementAction(
    val placeable: d0_2,
    val kind: Int,
) : n_2(1), UnaryFunction {
    /**
     * Kind 5 uses j, kinds 1 to 4 and 6 use f, and kind 0 or any other value uses i. A non-c0_2
     * argument fails the cast.
     */
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> c0_2.i(o as c0_2, placeable, 0, 0)
            1 -> c0_2.f(o as c0_2, placeable, 0, 0)
            2 -> c0_2.f(o as c0_2, placeable, 0, 0)
            3 -> c0_2.f(o as c0_2, placeable, 0, 0)
            4 -> c0_2.f(o as c0_2, placeable, 0, 0)
            5 -> c0_2.j(o as c0_2, placeable, 0, 0)
            6 -> c0_2.f(o as c0_2, placeable, 0, 0)
            else -> c0_2.i(o as c0_2, placeable, 0, 0)
        }
        return UnitValue.INSTANCE
    }
}
