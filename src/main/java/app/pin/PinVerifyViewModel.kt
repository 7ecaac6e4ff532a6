/*
 * Holds the state of the PIN verify step as MutableLiveData that is exposed directly, so callers
 * can both read and write it. verifyAndNavigate compares confirmText with pinText. On a match it
 * moves to the recovery screen; on a mismatch it goes back, clears both texts and posts an error
 * message. hintText and secondInput share one LiveData, as do statusText and firstInput, so a
 * write through either name reaches the same observers.
 */
package app.pin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import app.dispatch3.ServiceProvider

class PinVerifyViewModel : ViewModel() {
    // LiveData for password visibility and input
    private val _passwordVisible = MutableLiveData(true)
    val passwordVisible: MutableLiveData<Boolean> get() = _passwordVisible

    private val _pinVisible = MutableLiveData(true)
    val pinVisible: MutableLiveData<Boolean> get() = _pinVisible

    private val _pinText = MutableLiveData("")
    val pinText: MutableLiveData<String> get() = _pinText

    private val _confirmText = MutableLiveData("")
    val confirmText: MutableLiveData<String> get() = _confirmText

    private val _passwordErrorMsg = MutableLiveData("")
    val passwordErrorMsg: MutableLiveData<String> get() = _passwordErrorMsg

    private val _passwordDirectionsMsg = MutableLiveData("")
    val passwordDirectionsMsg: MutableLiveData<String> get() = _passwordDirectionsMsg

    private val _passwordStatusMsg = MutableLiveData("")
    val passwordStatusMsg: MutableLiveData<String> get() = _passwordStatusMsg

    /**
     * Built only on the first read of value, with ServiceProvider(7) as the initializer.
     */
    val defaultValue: Lazy<Any?> = lazy(ServiceProvider(7))

    // Compares the confirmation with the entered pin; navigates on match, otherwise goes back and reports the error
    fun verifyAndNavigate(navController: NavController) {
        // With ignoreCase false the comparison is case-sensitive and null-safe: two nulls match,
        // and null never matches a string.
        if (_confirmText.value.equals(
                _pinText.value,
                false
            )
        ) {
            // Navigate only from the expected current destination
            if (navController.currentDestination != null &&
                navController.currentDestination!!.id == 2131362515
            ) {
                val directions = PinVerifyNav.actionPinVerifyFragmentToPasswordRecoveryFragment()
                // On a match from any other destination nothing happens, and the texts are left as
                // they are.
                navController.navigate(directions.actionId, directions.arguments, null)
            }
        } else {
            // Goes back first, then empties both texts so the PIN must be typed again.
            navController.navigateUp()
            _pinText.value = ""
            _confirmText.value = ""
            // setValue must run on the main thread; observers of passwordErrorMsg receive the
            // message at once.
            _passwordErrorMsg.setValue("passwords must match")
        }
    }

    /**
     * Delegates to verifyAndNavigate unchanged.
     */
    fun navigate(navController: NavController) = verifyAndNavigate(navController)

    /** The recovery question as typed on the recovery screen. */
    val hintText: MutableLiveData<String> get() = _passwordDirectionsMsg
    /**
     * The same object as hintText, exposed as a plain Java field.
     */
    @JvmField
    val secondInput: MutableLiveData<String> = _passwordDirectionsMsg

    /** The answer to the recovery question as typed. */
    val statusText: MutableLiveData<String> get() = _passwordStatusMsg
    /**
     * The same object as statusText, exposed as a plain Java field.
     */
    @JvmField
    val firstInput: MutableLiveData<String> = _passwordStatusMsg
}
