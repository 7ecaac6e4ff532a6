/*
 * Runs the slideshow settings screen. The first resume attaches SlideshowSettingsListener
 * instances to the four slideshow preferences; every later resume instead calls
 * LockScreenHelper.routeToDoors and keeps the result in wasPlaying. Each resume also refreshes the
 * speed summary, registers the activity with ProgressDialogManager and hides the action bar.
 * onPause skips touchLastOpen while wasPlaying is true, so the lifecycle methods cooperate only
 * through the two flags.
 */
package com.brivinor.settings

import android.os.Bundle
import androidx.preference.Preference
import app.hilt.fragments.SlideshowSettingsListener
import app.base.BaseActivity
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.login.LoginActivity
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.ProgressDialogManager
import app.doors.DoorManager
import app.hilt.fragments.LockScreenHelper
import app.hilt.fragments.SlideshowSettingsFragmentBase
import javax.inject.Inject
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

@AndroidEntryPoint
class SlideshowSettingsFragment : SlideshowSettingsFragmentBase() {
  override val titleRes: Int = R.string.slideshow

  /**
   * False until the first onResume finishes. It chooses between wiring the listeners and routing
   * through LockScreenHelper.
   */
  private var hasResumed: Boolean = false

  /**
   * Holds the latest routeToDoors result. It stays false until a second resume.
   */
  private var wasPlaying: Boolean = false

  @Inject
  lateinit var settings: VaultLocation

  @Inject
  lateinit var disguiseManager: DoorManager

  var onBackPressedCallback: AlertDialog? = null

  override fun onPause() {
    super.onPause()
    if (!wasPlaying) {
      (settings as AppSettings).touchLastOpen()
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.settings_slideshow)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (LoginActivity.checkSetUp(requireActivity(), disguiseManager)) {
      this.hasResumed = false
    }
  }

  override fun onResume() {
    super.onResume()
    if (hasResumed) {
      wasPlaying = LockScreenHelper.routeToDoors(activity as AppCompatActivity?, 0)
    } else {
      val slideshow_speed: Preference = findPreference<Preference>("slideshow_speed")!!
      slideshow_speed.onPreferenceClickListener = SlideshowSettingsListener(this, 2)
      val randomize_slideshow: Preference = findPreference<Preference>("randomize_slideshow")!!
      randomize_slideshow.onPreferenceClickListener = SlideshowSettingsListener(this, 0)
      val use_default_media_player: Preference = findPreference<Preference>("use_default_media_player")!!
      use_default_media_player.onPreferenceClickListener = SlideshowSettingsListener(this, 1)
      val play_videos_in_slideshow: Preference = findPreference<Preference>("play_videos_in_slideshow")!!
      play_videos_in_slideshow.onPreferenceChangeListener = SlideshowSettingsListener(this, 3)
    }
    // Reads the stored speed with a default of 5, so with nothing saved the summary reads "5"
    // followed by the seconds string.
    updateSpeedSummary((settings as AppSettings).readInt("slideshow_speed", 5))
    ProgressDialogManager.setCurrentActivity(activity as BaseActivity?)
    this.hasResumed = true
    val hostActivity: AppCompatActivity = activity as AppCompatActivity
    // The cast above throws if the host is not an AppCompatActivity. The bar is hidden again on
    // every resume.
    hostActivity.supportActionBar?.hide()
  }

  /**
   * Can also be called from outside this class. A value of 8 yields "8 " followed by the seconds
   * text, and the !! throws if slideshow_speed is missing from the screen.
   */
  fun updateSpeedSummary(value: Int) {
    val summary: String = value.toString() + " " + getString(R.string.seconds)
    val speedPref: Preference = findPreference<Preference>("slideshow_speed")!!
    speedPref.summary = summary
  }
}
