package app.dispatch

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * A callback selected by [kind]: 19 pads a screen by the system bars, 21 passes a value through.
 */
class CallbackDispatcher(private val kind: Int) : OnApplyWindowInsetsListener, (Any?) -> Any? {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            // The content stays clear of the status and navigation bars.
            19 -> {
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }

    override fun invoke(value: Any?): Any? =
        when (kind) {
            21 -> value
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
