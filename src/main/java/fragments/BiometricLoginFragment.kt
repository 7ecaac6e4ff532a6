package fragments

import android.text.InputType
import android.widget.Button
import android.widget.LinearLayout
import app.login.actions.ActivityTask
import biometric.BiometricHelper
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.login.LoginActivity

/**
 * Login by text password (login type 524289), with a button for the fingerprint prompt when
 * fingerprint unlock is on. With [restoredState] set (the stocks look), the field reads as a stock
 * search: a wrong password is looked up as a stock quote after the intruder photo is taken.
 */
class BiometricLoginFragment : LoginFragment2() {

    var restoredState: Boolean = false

    /**
     * Shows the fingerprint prompt.
     */
    var provider: (() -> Any)? = null

    override val inputType: Int =
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

    override val hintRes: Int
        get() = if (restoredState) R.string.stocks_search_hint else R.string.walkthrough_enter_a_password

    override fun addExtraViews(layout: LinearLayout) {
        val activity = requireActivity() as LoginActivity
        val fingerprint = (activity.settings as AppSettings).readBoolean("use_fingerprint", false)
        val prompt = provider
        if (fingerprint && prompt != null && BiometricHelper.isAvailable(activity)) {
            val button = Button(activity)
            button.setText(R.string.login_use_fingerprint)
            button.setOnClickListener { prompt() }
            layout.addView(button)
        }
    }

    override fun onWrongPassword(activity: LoginActivity, password: String) {
        if (!restoredState) {
            super.onWrongPassword(activity, password)
            return
        }
        ActivityTask(activity, password, 1).run()
    }
}
