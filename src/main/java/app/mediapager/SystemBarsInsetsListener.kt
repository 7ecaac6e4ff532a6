/*
 * Insets listener that passes false to callback whenever system or navigation bars are visible. It
 * pads view by the system-bar insets and returns the insets unchanged.
 */
package app.mediapager

import android.view.View
import android.view.WindowInsets

class SystemBarsInsetsListener(
    val view: View,
    val callback: (Boolean) -> Unit,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val visible = insets.isVisible(WindowInsets.Type.systemBars()) ||
                insets.isVisible(WindowInsets.Type.navigationBars())

        if (visible) {
            callback(false)
        }

        val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
        val leftRail =
            systemBars.left
        val topBar = systemBars.top
        val rightRail = systemBars.right
        val nav = systemBars.bottom

        // Padding goes on the stored view, not on the view the insets were sent to.
        view.setPadding(leftRail, topBar, rightRail, nav)

        return insets
    }
}
