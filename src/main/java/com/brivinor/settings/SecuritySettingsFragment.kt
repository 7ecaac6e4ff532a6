/*
 * Runs the security settings screen. It inflates the security preference XML, then on every resume
 * works out which PIN, timeout, hiding, fingerprint and disguise rows are enabled, visible or
 * labelled, using AppSettings, the strong-biometric status and the subscription state. The
 * injected VaultLocation, DoorManager and BillingSource are always cast to AppSettings,
 * DoorComponentManager and StoreImpl, so any other implementation fails with a ClassCastException.
 * updateFingerprintPreferences runs from onResume and again from onActivityResult, so returning
 * from biometric enrollment refreshes the fingerprint rows.
 */
package com.brivinor.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.navigation.fragment.findNavController
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.core.util.size
import app.store.BillingSource
import app.store.StoreImpl
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.login.LoginActivity
import app.compat.ScopedStorageFlags
import dagger.hilt.android.AndroidEntryPoint
import app.doors.DoorComponentManager
import app.doors.DoorManager
import app.events.EventDispatcher
import app.hilt.fragments.SecuritySettingsFragmentBase
import app.hilt.fragments.SecuritySettingsListener
import app.callbacks.ActivityComponent
import javax.inject.Inject

@AndroidEntryPoint
class SecuritySettingsFragment : SecuritySettingsFragmentBase() {
  companion object {
    /**
     * Passed as the request code when biometric enrollment is launched. onActivityResult never
     * compares against it.
     */
    const val REQUEST_CODE: Int = 0
  }

  override val titleResId: Int = R.string.security

  @Inject
  lateinit var viewModelFactory: EventDispatcher

  @Inject
  lateinit var settings: VaultLocation

  @Inject
  lateinit var disguiseManager: DoorManager

  @Inject
  lateinit var store: BillingSource

  // Shared by the PIN related preferences
  val preferenceListener = Preference.OnPreferenceClickListener { preference ->
    if (preference.key == "set_pass") {
      // Only the set_pass key is handled: the click opens the PIN setup graph, and returning true
      // marks the click as consumed. hide_pass and ask_pass_hiding_items share this listener but
      // get false, so their default click behaviour still runs.
      findNavController().navigate(SecuritySettingsFragmentDirections.actionSecuritySettingsFragmentToSetPinNav())
      true
    } else {
      false
    }
  }

  override fun onCreatePreferences(rootKey: String?) {
    setPreferencesFromResource(R.xml.settings_security, rootKey)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The listener is wired only when LoginActivity.checkSetUp passes. The !! throws if the
    // inflated XML has no set_pass entry.
    if (LoginActivity.checkSetUp(requireActivity(), disguiseManager)) {
      val context: Context = requireContext()
      context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
      findPreference<Preference>("set_pass")!!.onPreferenceClickListener = preferenceListener
    }
  }

  override fun onResume() {
    super.onResume()
    // isSetUp is the negation of checkPassword("") and gates the timeout, hide_pass and
    // ask_pass_hiding_items rows below.
    val isSetUp: Boolean = !(settings as AppSettings).checkPassword("")
    if (!isSetUp) {
      findPreference<Preference>("set_pass")!!.title = getString(R.string.history_clear)
    }
    val timeoutPref: Preference = findPreference<Preference>("timeout")!!
    // Returning true accepts every new value, so the preference stores whatever the user picks.
    timeoutPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ -> true }
    timeoutPref.isEnabled = isSetUp
    val hidePass: Preference = findPreference<Preference>("hide_pass")!!
    hidePass.isEnabled = isSetUp
    hidePass.onPreferenceClickListener = preferenceListener
    // With at least one vault loaded, the ask-pass row is removed. The nullable lookup matters
    // because onResume runs again after an earlier resume has already removed the row.
    if ((settings as AppSettings).loadVaults().size > 0) {
      val askPass: Preference? = preferenceScreen.findPreference("ask_pass_hiding_items")
      if (askPass != null) {
        preferenceScreen.removePreference(askPass)
      }
    } else {
      val askPass: Preference = findPreference<Preference>("ask_pass_hiding_items")!!
      askPass.isEnabled = isSetUp
      askPass.onPreferenceClickListener = preferenceListener
    }
    updateFingerprintPreferences()
    val disguisePref: CheckBoxPreference = findPreference<CheckBoxPreference>("disguise_vaulty")!!
    disguisePref.isChecked = !(disguiseManager as DoorComponentManager).isComponentEnabled(LoginActivity::class.java)
    disguisePref.onPreferenceClickListener = SecuritySettingsListener(this, 0)
    // The early return keeps the edit icon and empty summary below from overwriting the eye icon
    // and l_incorrect_password summary set for this login type.
    if ((settings as AppSettings).getLoginType() == 524289) {
      disguisePref.setIcon(R.drawable.ic_eye)
      disguisePref.setSummary(R.string.l_incorrect_password)
      return
    }
    disguisePref.setIcon(R.drawable.ic_edit)
    disguisePref.setSummary(R.string.empty)
  }

  /**
   * Refreshes the fingerprint and biometric-prompt rows from the login type, the strong-biometric
   * status and the subscription state. When the login type is not 0 and either row is missing from
   * the screen, nothing changes.
   */
  fun updateFingerprintPreferences() {
    val useFingerprint: CheckBoxPreference? = findPreference("use_fingerprint")
    val promptBiometric: Preference? = findPreference<CheckBoxPreference>("prompt_biometric")
    if ((settings as AppSettings).getLoginType() == 0) {
      useFingerprint?.isVisible = false
      promptBiometric?.isVisible = false
    } else if (useFingerprint != null && promptBiometric != null) {
      val allowedAuthenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
      val status = BiometricManager.from(requireContext()).canAuthenticate(allowedAuthenticators)
      when (status) {
        BiometricManager.BIOMETRIC_SUCCESS -> {
          // With a subscription, the row is enabled with no summary and no click handler. It then
          // falls through to the shared tail, which sets the prompt row's visibility and the
          // change listener.
          if ((store as StoreImpl).hasSubscriptions()) {
            useFingerprint.isEnabled = true
            useFingerprint.summary = ""
            useFingerprint.onPreferenceClickListener = null
          } else {
            // Without a subscription fingerprint unlock is switched off
            (settings as AppSettings).saveBoolean("use_fingerprint", false)
            useFingerprint.isChecked = false
            useFingerprint.setSummary(R.string.pro_header)
            useFingerprint.isEnabled = true
            useFingerprint.onPreferenceClickListener = Preference.OnPreferenceClickListener {
              findNavController().navigate(SecuritySettingsFragmentDirections.actionGlobalManageSubscriptionFragment())
              true
            }
            promptBiometric.isVisible = false
            // Returning here skips the shared tail. On this path promptBiometric stays hidden, and
            // this call installs no change listener.
            return
          }
        }
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
          // When ScopedStorageFlags.isEnabled is true, the row stays enabled and a click opens
          // system enrollment for the same BIOMETRIC_STRONG class; returning true consumes the
          // click, so the checkbox does not toggle. Otherwise the row is disabled and its listener
          // only consumes clicks.
          if (ScopedStorageFlags.isEnabled) {
            useFingerprint.setSummary(R.string.maybe_not_secure_fingerprint)
            useFingerprint.isEnabled = true
            useFingerprint.onPreferenceClickListener = Preference.OnPreferenceClickListener {
              // The result refreshes these preferences in onActivityResult
              startActivityForResult(
                Intent("android.settings.BIOMETRIC_ENROLL")
                  .putExtra(
                    "android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED",
                    allowedAuthenticators),
                REQUEST_CODE)
              true
            }
          } else {
            useFingerprint.setSummary(R.string.maybe_not_secure_fingerprint)
            useFingerprint.isEnabled = false
            useFingerprint.onPreferenceClickListener = Preference.OnPreferenceClickListener { true }
          }
        }
        BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
        BiometricManager.BIOMETRIC_STATUS_UNKNOWN,
        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
        BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
          // Any of these statuses forces the row off and unchecked. A status outside this when
          // leaves the row as it was, and only the tail runs.
          useFingerprint.setSummary(R.string.need_to_enable_screen_lock)
          useFingerprint.isEnabled = false
          useFingerprint.isChecked = false
          promptBiometric.isVisible = false
        }
      }
      // For example, an enabled and checked row shows the prompt row, while a disabled row hides
      // it whatever its checked state.
      promptBiometric.isVisible = useFingerprint.isEnabled && useFingerprint.isChecked
      useFingerprint.onPreferenceChangeListener = ActivityComponent(22, promptBiometric)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Runs for every request code and result, so cancelling enrollment also re-queries the
    // biometric status.
    updateFingerprintPreferences()
  }
}
