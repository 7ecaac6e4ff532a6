package com.brivinor.settings

import androidx.preference.Preference
import app.events.EventDispatcher
import androidx.appcompat.app.AppCompatActivity

/**
 * The "scan" preference of the media settings: reports the click and starts a full rescan of the
 * vault.
 */
class ScanPreferenceClickListener(private val fragment: MediaSettingsFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val activity = fragment.requireActivity()
        EventDispatcher.dispatchEvent(fragment.mediaPrefs, activity.packageName, "click", preference.key)
        MediaSettingsFragment.scan(activity as AppCompatActivity, fragment.settings)
        return true
    }
}
