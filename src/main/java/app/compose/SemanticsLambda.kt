/*
 * Acts as a one-argument function whose behaviour depends on kind. Kind 0 applies text and an
 * image from h_2.b to a y_2 through w_2 and returns Unit. Any other kind returns whether a k_2's b
 * equals text.
 */
package app.compose

import androidx.navigation.fragment.FragmentNavigator
import app.semantics.h_2
import app.semantics.w_2
import app.semantics.y_2
import nb.k_2

class SemanticsLambda(
    val text: String,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(v: Any?): Any? =
        when (kind) {
            0 -> {
                val p = v as y_2
                w_2.a(p, text)
                w_2.b(p, h_2.b.getImage_o7Vup1c())
                Unit
            }
            else -> {
                val entry = v as k_2
                // The value is unused; the read makes sure FragmentNavigator is initialized.
                FragmentNavigator.j_2
                entry.b == text
            }
        }
}
