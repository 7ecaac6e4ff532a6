package app.adapters

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Shared implementation of several callback interfaces; [type] selects the behaviour.
 */
class MultiPurposeAdapter(val type: Int) : OnApplyWindowInsetsListener {
    // Pads the view by the top and bottom of the insets of type mask 519.
    override fun onApplyWindowInsets(
        v: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // All branches do the same thing. Left and right padding are kept, and the insets are
        // returned as given.
        when (type) {
            5 -> {
                val insets = compat.getInsets(519)
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, insets.bottom)
            }

            6 -> {
                val insets = compat.getInsets(519)
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, insets.bottom)
            }

            else -> {
                val insets = compat.getInsets(519)
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, insets.bottom)
            }
        }
        return compat
    }
}
