package fragments

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.login.LoginActivity

/**
 * The password entry of the login screen. The main password opens the main vault through the
 * activity's [LoginModeController]; the password of another vault opens that vault; anything else
 * counts as a wrong password.
 */
abstract class LoginFragment2 : Fragment() {

    protected var passwordView: EditText? = null

    /**
     * The InputType of the password field.
     */
    protected abstract val inputType: Int

    protected abstract val hintRes: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        val input = EditText(context)
        input.inputType = inputType
        input.setHint(hintRes)
        input.isSingleLine = true
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.setOnEditorActionListener { _, actionId, event ->
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                submit()
                true
            } else {
                false
            }
        }
        layout.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val button = Button(context)
        button.setText(android.R.string.ok)
        button.setOnClickListener { submit() }
        layout.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        addExtraViews(layout)
        passwordView = input
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        passwordView = null
    }

    /**
     * Room for more controls below the password field.
     */
    protected open fun addExtraViews(layout: LinearLayout) {}

    /**
     * Checks what was typed. An empty field is ignored.
     */
    fun submit() {
        val input = passwordView ?: return
        val password = input.text.toString()
        if (password.isEmpty()) {
            return
        }
        val activity = requireActivity() as LoginActivity
        val vaultId = (activity.settings as AppSettings).findVaultIdByPassword(password)
        when (vaultId) {
            -1 -> {
                input.text = null
                onWrongPassword(activity, password)
            }
            else -> {
                hideKeyboard(input)
                if (vaultId == 0) {
                    (activity as LoginModeController).onLoginSuccess()
                } else {
                    activity.finishLogin(vaultId)
                }
            }
        }
    }

    /**
     * A wrong password shows a message and has the intruder photographed.
     */
    protected open fun onWrongPassword(activity: LoginActivity, password: String) {
        Toast.makeText(activity, R.string.incorrect_password_entered, Toast.LENGTH_SHORT).show()
        activity.scheduleMugshot(password)
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
