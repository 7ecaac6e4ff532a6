/*
 * Insets listener picked by kind: kind 0 calls target, a (Boolean) -> Unit, with false while
 * system bars are visible, and other kinds pad target, a View. The insets pass through unchanged.
 */
package app.mediapager

import android.view.View
import android.view.WindowInsets
import kotlin.math.max

class InsetsDispatchListener(
    val kind: Int,
    val target: Any
) : View.OnApplyWindowInsetsListener {
    @Suppress("UNCHECKED_CAST")
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets = when (kind) {
        0 -> (target as (Boolean) -> Unit).also { callback ->
            val v = insets.isVisible(WindowInsets.Type.systemBars())
            if (v) callback(false)
        }.let { insets }

        else -> (target as View).also {
            val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
            val nav = insets.getInsets(WindowInsets.Type.navigationBars())
            // Each side takes the larger of the system-bar and navigation-bar inset; the top
            // ignores navigation bars.
            val lr = max(systemBars.left, nav.left)
            val rr = max(systemBars.right, nav.right)
            val tr = max(systemBars.top, 0)
            val br = max(systemBars.bottom, nav.bottom)
            it.setPadding(lr, tr, rr, br)
        }.let { insets }
    }
}
