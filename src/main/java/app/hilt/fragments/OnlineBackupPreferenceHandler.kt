/*
 * Routes clicks on the online backup preferences and receives the Google Drive sign-in result.
 * Each click is first logged with the activity's local class name and the preference key, and the
 * key then picks the action. Sign-in goes through the fragment's launcher, whose result returns to
 * onActivityResult. The extensions below reach into the fragment's settings and analytics.
 */
package app.hilt.fragments

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import app.events.AnalyticsEvents
import com.brivinor.di.settings.AppSettings
import com.velrenix.drive.GoogleDriveAuthActivity
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R as appR
import com.brivinor.settings.OnlineBackupSettingsFragment

/**
 * Handles the preference clicks of OnlineBackupSettingsFragment and the result of the
 * Google Drive authorization.
 */
class OnlineBackupPreferenceHandler(
    private val mFragment: OnlineBackupSettingsFragment
) : ActivityResultCallback<ActivityResult>, Preference.OnPreferenceClickListener {

    /**
     * Only RESULT_OK is acted on; a cancelled sign-in leaves the login state untouched.
     */
    override fun onActivityResult(result: ActivityResult) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            val fragment = mFragment
            // The login state is re-read from settings rather than inferred from the result code.
            fragment.updateLoginState(fragment.getSettings().hasDriveAccount())

            fragment.analytics.trackEvent("FirstRun", "Step", "account_selected_and_authorized")
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = mFragment
        val launcher = fragment.launcher

        val key = preference.key
        val action = fragment.requireActivity().getLocalClassName() + "/OnlineBackupOptions"
        fragment.analytics.logEvent(0L, action, "click", preference.key)

        when (key) {
            "sync_require_wifi" -> {
                fragment.getSettings().syncVersion()
                return true
            }
            "sync_login_out" -> {
                // Works as a toggle: with a linked Drive account it logs out and shows the
                // logged-out state, otherwise it starts sign-in.
                if (fragment.getSettings().hasDriveAccount()) {
                    fragment.syncAdapter.logout()
                    fragment.updateLoginState(false)
                    return true
                }
                val intent = GoogleDriveAuthActivity.createIntent(fragment.requireContext())
                launcher.launch(intent)
                return true
            }
            "enable_settings_sync" -> {
                fragment.getSettings().syncVersion()
                return true
            }
            "sync_now" -> {
                // Queues a sync, then resets the sync-now preference's title, clears its summary
                // and disables it. Without an account, sign-in starts instead.
                if (fragment.getSettings().hasDriveAccount()) {
                    fragment.syncAdapter.queueSync(App.getContext(), true)
                    val syncNowPref = fragment.syncNowPref
                    if (syncNowPref != null) {
                        val context = syncNowPref.context
                        syncNowPref.title = context.getString(appR.string.sync_now_pref)
                        syncNowPref.summary = ""
                        syncNowPref.isEnabled = false
                    }
                    return true
                }
                val intent = GoogleDriveAuthActivity.createIntent(fragment.requireContext())
                launcher.launch(intent)
                return true
            }
            else -> return false
        }
    }
}

private fun ActivityResult.getResultCode(): Int = resultCode

internal fun OnlineBackupSettingsFragment.getSettings() = settings

/**
 * Casts the fragment's mediaPrefs to AnalyticsEvents, so an object of any other type makes this
 * getter throw.
 */
private val OnlineBackupSettingsFragment.analytics: AnalyticsEvents
    get() = mediaPrefs as AnalyticsEvents

internal fun AppSettings.syncVersion() = bumpSyncVersion()
