package app.screen

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

object NavStateHelper {
    /**
     * Asks for the window insets again when a screen comes back, since the screen it returns from
     * may have hidden the toolbar that the inset padding depends on.
     */
    @JvmStatic
    fun onFragmentResumed(fragment: Fragment, view: View?) {
        if (view != null && fragment.isAdded) {
            ViewCompat.requestApplyInsets(view)
        }
    }
}
