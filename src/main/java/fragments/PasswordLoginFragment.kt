package fragments

import android.text.InputType
import com.brivinor.lightspeed.R

/**
 * Login by PIN (login type 524290).
 */
class PasswordLoginFragment : LoginFragment2() {

    override val inputType: Int = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

    override val hintRes: Int = R.string.enter_pin
}
