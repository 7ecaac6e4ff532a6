package biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brivinor.lightspeed.R

/**
 * Unlocks with a fingerprint (or another strong enough biometric) through the system prompt.
 */
object BiometricHelper {

    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    /**
     * True when the device has biometric hardware with at least one enrolled biometric.
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Shows the prompt; [onSuccess] runs on the main thread once the user is recognised. A
     * cancelled or failed prompt leaves the login screen as it is.
     */
    @JvmStatic
    fun authenticate(activity: FragmentActivity, onSuccess: () -> Any) {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }
            }
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        prompt.authenticate(info)
    }

    /**
     * The names the door and login actions call the two functions above by.
     */
    @JvmStatic
    fun isBiometricAvailable(context: Context): Boolean = isAvailable(context)

    @JvmStatic
    fun showBiometricPrompt(activity: FragmentActivity, onSuccess: () -> Any) = authenticate(activity, onSuccess)

    @JvmStatic
    fun showPrompt(activity: FragmentActivity, onSuccess: () -> Any) = authenticate(activity, onSuccess)
}
