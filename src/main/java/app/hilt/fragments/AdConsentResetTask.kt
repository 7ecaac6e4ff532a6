/*
 * Shows the ad consent privacy options form on the main thread from a suspending caller. When the
 * form call returns false, the consent manager is reset instead, and any error from that reset is
 * swallowed. Either path ends with the same short "setting saved" toast.
 */
package app.hilt.fragments

import android.widget.Toast
import com.brivinor.lightspeed.R as appR
import com.brivinor.settings.AboutSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdConsentResetTask(private val fragment: AboutSettingsFragment) {
    suspend fun reset() {
        // throws while the consent manager isn't initialized yet
        fragment.adConsentManager
        val activity = fragment.requireActivity()
        // Switches to the main dispatcher only for the form call, then resumes the coroutine with
        // its Boolean result.
        val success = withContext(Dispatchers.Main) { fragment.adConsentManager.showPrivacyOptionsForm(activity) }
        if (!success) {
            fragment.adConsentManager
            try {
                fragment.adConsentManager.reset()
            } catch (e: Exception) {
            }
            fragment.requireContext().let { ctx ->
                Toast.makeText(ctx, appR.string.consent_setting_saved, Toast.LENGTH_SHORT).show()
            }
        } else {
            fragment.requireContext().let { ctx ->
                Toast.makeText(ctx, appR.string.consent_setting_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
