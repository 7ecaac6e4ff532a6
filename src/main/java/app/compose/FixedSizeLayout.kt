/*
 * Lays out by passing two values taken from the packed screen argument, together with w_2.b and a
 * MappingFunction(12), to vertical.B; the horizontal list is ignored.
 */
package app.compose

import androidx.compose.ui.layout.T_2
import androidx.compose.ui.layout.U_2
import androidx.compose.ui.layout.V_2
import app.dispatch4.MappingFunction
import o1.a_2
import collections.view.w_2

object FixedSizeLayout : T_2 {
    override fun a(vertical: V_2, horizontal: List<*>, screen: Long): U_2 {
        val w = a_2.j(screen)
        val h = a_2.i(screen)
        val f = MappingFunction(12)
        return vertical.B(w, h, w_2.b, f)
    }
}
