package welcomeflow

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Back on a first-run setup screen leaves the app instead of returning to a step the setup would
 * send the user straight back from. Kind 0 holds the activity, kind 1 the setup fragment.
 */
class WelcomeBackCallback(private val kind: Int, private val target: Any) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val activity = when (kind) {
            0 -> target as Activity
            else -> (target as Fragment).requireActivity()
        }
        activity.finish()
    }
}
