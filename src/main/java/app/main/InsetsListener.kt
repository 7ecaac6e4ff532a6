/*
 * Pads a view from window insets in one of three ways chosen by kind, for one MainActivity. Kinds
 * 0 and other values follow the toolbar's visibility, while kind 1 always pads and adds the
 * theme's action bar size to the top.
 */
package app.main

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.brivinor.main.MainActivity
import com.brivinor.main.VaultToolbar

class InsetsListener(
    val activity: MainActivity,
    val kind: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val i: Boolean
        when (kind) {
            0 -> {
                // When the toolbar is visible, left, top and right insets are applied and bottom
                // stays 0; when it is GONE, all padding is 0.
                val statusBars = windowInsets.getInsets(647)
                if ((activity.views.toolbar as VaultToolbar).visibility != View.GONE) {
                    i = false
                } else {
                    i = true
                }
                v.setPadding(
                    if (i) 0 else statusBars.left,
                    if (i) 0 else statusBars.top,
                    if (i) 0 else statusBars.right,
                    0
                )
            }
            1 -> {
                val statusBars = windowInsets.getInsets(647)
                val array = activity.theme.obtainStyledAttributes(intArrayOf(com.brivinor.lightspeed.R.attr.actionBarSize))
                // Falls back to -1 when the attribute is not set, which lowers the top padding by
                // one pixel.
                val dimensionPixelSize = array.getDimensionPixelSize(0, -1)
                // The styled-attribute array must be recycled once read; the size has already been
                // copied out.
                array.recycle()
                // Right padding is always 0 here, and bottom takes the inset.
                v.setPadding(statusBars.left, statusBars.top + dimensionPixelSize, 0, statusBars.bottom)
            }
            else -> {
                // Same as kind 0 except that bottom padding also follows the toolbar: inset when
                // visible, 0 when GONE.
                val statusBars = windowInsets.getInsets(647)
                if ((activity.views.toolbar as VaultToolbar).visibility != View.GONE) {
                    i = false
                } else {
                    i = true
                }
                v.setPadding(
                    if (i) 0 else statusBars.left,
                    if (i) 0 else statusBars.top,
                    if (i) 0 else statusBars.right,
                    if (i) 0 else statusBars.bottom
                )
            }
        }
        // Returned as received, so the insets are passed on unchanged.
        return windowInsets
    }

}
