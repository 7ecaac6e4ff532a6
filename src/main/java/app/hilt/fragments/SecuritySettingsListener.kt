/*
 * Handles clicks and value changes on security preferences for one fragment, with kind choosing
 * the click behavior. Kind 2 starts biometric enrollment. Kind 1 logs analytics and acts on the
 * preference key. Other kinds drive a checkbox that switches the door component. Every value
 * change, whatever the kind, bumps the sync version and accepts the new value.
 */
package app.hilt.fragments

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.provider.Settings
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.navigation.nav
import com.brivinor.login.LoginActivity
import com.brivinor.settings.SecuritySettingsFragment
import com.brivinor.settings.SecuritySettingsFragmentDirections

class SecuritySettingsListener(
    private val fragment: SecuritySettingsFragment,
    private val kind: Int
) : Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.settings.bumpSyncVersion()
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            2 -> {
                // Enrollment may use strong biometrics or the device credential; the two flags are
                // combined with a bitwise or.
                val intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                    putExtra(
                        Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BiometricManager.Authenticators.BIOMETRIC_STRONG or
                                BiometricManager.Authenticators.DEVICE_CREDENTIAL
                    )
                }

                // The activity starts it, so the result with request code 1234 goes to the
                // activity's onActivityResult, not the fragment's.
                fragment.requireActivity().startActivityForResult(intent, 1234)
                return true
            }

            1 -> {
                fragment.analytics.logEvent(
                    0L,
                    fragment.requireActivity().localClassName + "/SecuritySettings",
                    "click",
                    preference.key
                )
                // Only set_pass returns true to mark the click handled. The other keys return
                // false, which lets the click go on to further handlers.
                when (preference.key) {
                    "hide_pass" -> {
                        fragment.settings.bumpSyncVersion()
                    }

                    "set_pass" -> {
                        fragment.nav(
                            SecuritySettingsFragmentDirections.actionSecuritySettingsFragmentToSetPinNav()
                        )
                        return true
                    }

                    "ask_pass_hiding_items" -> {
                        fragment.settings.bumpSyncVersion()
                    }
                }
                return false
            }

            else -> {
                // The box has already toggled when this listener runs, so isChecked is the state
                // the user just picked.
                val value = (preference as CheckBoxPreference).isChecked
                if (value) {
                    // The door goes on only when its dialog is confirmed; until then, and after a
                    // cancel, the box stays off.
                    preference.isChecked = false
                    fragment.disguiseManager.showDoorDialog(fragment)
                } else {
                    // Turning the box off switches the door state off and re-enables the
                    // LoginActivity component.
                    fragment.disguiseManager.applyDoorState(false)
                    fragment.disguiseManager.setComponentEnabled(LoginActivity::class.java, true)
                }
                return true
            }
        }
    }
}
