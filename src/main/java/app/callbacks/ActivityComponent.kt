/*
 * Routes three kinds of callback by casting the untyped target to the type each one needs. A click
 * on a settings preference is logged, then mapped by its key to a navigation action. A preference
 * change toggles a checkbox's visibility. A sign-in activity result queues a sync and leaves the
 * setup screen. A target of the wrong type makes the matching callback throw ClassCastException.
 */
package app.callbacks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.findNavController
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.events.AnalyticsEvents as AnalyticsImpl
import app.events.EventDispatcher as Analytics
import app.navigation.NavigationHelper as NavigationExt
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.lightspeed.VaultNavDirections as LightspeedDirections
import com.brivinor.settings.SettingsFragment
import com.brivinor.settings.SettingsFragmentDirections as SettingsDirections
import com.brivinor.syncsetup.SyncSetupFragment

class ActivityComponent(val kind: Int, val target: Any?) : Preference.OnPreferenceClickListener,
	Preference.OnPreferenceChangeListener, ActivityResultCallback<ActivityResult> {

	override fun onPreferenceClick(preference: Preference): Boolean {
		val fragment = target as SettingsFragment
		val packageName = fragment.requireActivity().packageName
		(fragment.viewModelFactory as AnalyticsImpl).logEvent(0L, packageName, "click", preference.key)

		// Keys without a case fall through to false, which leaves the click to the preference's
		// default handling.
		when (preference.key) {
			"vaults" -> {
				NavigationExt.navigate(fragment, SettingsDirections.actionToVaultsSettingsFragment())
				return true
			}
			"upgrade" -> {
				NavigationExt.navigate(fragment, LightspeedDirections.actionGlobalSubscribeFragment())
				return true
			}
			"sync" -> {
				// A logged-in account goes straight to backup settings; otherwise the user is sent
				// through sync setup first.
				if (fragment.driveAccountManager.isLoggedIn()) {
					NavigationExt.navigate(fragment, SettingsDirections.actionToOnlineBackupSettingsFragment())
					return true
				}
				NavigationExt.navigate(fragment, SettingsDirections.actionSettingsFragmentToSyncSetupFragment())
				return true
			}
			"about" -> {
				NavigationExt.navigate(fragment, SettingsDirections.actionToAboutSettingsFragment())
				return true
			}
			"media" -> {
				NavigationExt.navigate(fragment, SettingsDirections.actionToMediaSettingsFragment())
				return true
			}
			"security" -> {
				NavigationExt.navigate(fragment, SettingsDirections.actionToSecuritySettingsFragment())
				return true
			}
		}

		return false
	}

	override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
		(target as CheckBoxPreference).isVisible = preference.isEnabled && newValue == true
		return true
	}

	override fun onActivityResult(result: ActivityResult) {
		(target as SyncSetupFragment).apply {
			val activityResult = (result as ActivityResult)
			// Any other result code, such as a cancel, leaves sync, navigation and settings
			// untouched.
			if (activityResult.resultCode == Activity.RESULT_OK) {
				syncAdapter.queueSync(requireContext())

				// Popping is skipped when the fragment is no longer attached, since its nav
				// controller cannot be looked up then.
				if (isAdded) {
					findNavController().popBackStack()
				}

				(settings as AppSettingsImpl).onSyncAuthorized()
				Analytics.dispatchEvent(analytics as AnalyticsImpl, "FirstRun", "Step", "account_selected_and_authorized")
			}
		}
	}
}
