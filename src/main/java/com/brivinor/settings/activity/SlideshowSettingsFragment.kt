/*
 * Shows the slideshow preferences under a fixed title and keeps the speed summary in step with the
 * stored speed on every resume. The `initialized` flag picks the resume path. The first resume, or
 * the first after `onCreate` saw a login requirement, attaches click listeners to the speed,
 * randomize and media-player entries. Later resumes run a lock check instead. That result sits in
 * `mediaPlayerSet`, and `onPause` reads it to decide whether to report the pause to AppPrefs.
 */
package com.brivinor.settings.activity

import android.os.Bundle
import androidx.activity.j_2
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import base.BaseActivity
import com.wellenor.vaultyfree.R
import com.brivinor.login.LoginActivity
import listeners.RandomizeSlideshowClickListener
import listeners.SlideshowSpeedClickListener
import lock.LockHelper
import preferences.BasePreferenceFragment
import prefs.AppPrefs
import util.ActivityUtils

class SlideshowSettingsFragment : BasePreferenceFragment() {
    var initialized = false
    var mediaPlayerSet = false
    @StringRes
    val titleResId = R.string.slideshow
    var slideshowDialog: AlertDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_slideshow)
    }

    override fun getTitleRes(): Int = titleResId

    fun updateSpeedSummary(speed: Int) {
        // For a speed of 5 this gives "5 " followed by the localized seconds-per-slide text.
        val summary = "$speed ${getString(R.string.settings_slideshow_seconds_per_slide)}"
        val speedPreference = findPreference<Preference>("slideshow_speed")!!
        speedPreference.setSummary(summary)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Clearing the flag makes the next `onResume` attach the listeners again rather than run
        // the lock check.
        if (LoginActivity.requireLogin(requireActivity())) {
            initialized = false
        }
    }

    override fun onPause() {
        super.onPause()
        // `mediaPlayerSet` starts false, so pauses before any lock check always notify AppPrefs.
        // After that, a true result from the last check suppresses the call.
        if (!mediaPlayerSet) {
            AppPrefs.onAppPaused()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            findPreference<Preference>("slideshow_speed")!!.onPreferenceClickListener = SlideshowSpeedClickListener(this)
            findPreference<Preference>("randomize_slideshow")!!.onPreferenceClickListener = RandomizeSlideshowClickListener
            findPreference<Preference>("use_default_media_player")!!.onPreferenceClickListener = j_2.B
        } else {
            // The value of `mediaPlayerSet` stays until the next non-first resume overwrites it.
            mediaPlayerSet = LockHelper.checkLock(activity as AppCompatActivity?, 0)
        }
        updateSpeedSummary(AppPrefs.getSlideshowSpeed())
        ActivityUtils.refresh(activity as BaseActivity?)

        // This is set after the branch, so listener setup happens once until `onCreate` clears the
        // flag again.
        initialized = true

        (activity as AppCompatActivity?)!!.supportActionBar?.g()
    }
}
