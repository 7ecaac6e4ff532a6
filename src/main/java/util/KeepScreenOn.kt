package util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

/**
 * The window that the pager set to stay on (fullscreen and slideshow), so the flag can be cleared
 * again from wherever the pager ends.
 */
object KeepScreenOn {

    @JvmField
    @Volatile
    var window: Window? = null

    /**
     * Clears the keep-screen-on flag from the remembered window and from activity's window.
     */
    @JvmStatic
    fun clearWindow(activity: Activity?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window = null
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
