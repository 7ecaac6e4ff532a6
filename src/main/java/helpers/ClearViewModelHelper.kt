package helpers

import android.app.Activity
import util.KeepScreenOn

/**
 * Run when the pager comes back or goes away: a screen kept on for a slideshow or fullscreen view
 * does not stay on past it.
 */
fun clearViewModelHelper(activity: Activity?) {
    KeepScreenOn.clearWindow(activity)
}
