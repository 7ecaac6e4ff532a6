/*
 * Handles slideshow preferences for one fragment. Any value change stores the new Boolean under
 * play_videos_in_slideshow. A click with kind 0 or 1 bumps the sync version and returns false. Any
 * other kind opens a speed dialog whose seek bar retitles it live and whose OK button saves the
 * speed.
 */
package app.hilt.fragments

import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.brivinor.R
import com.brivinor.settings.SlideshowSettingsFragment

class SlideshowSettingsListener(
    private val fragment: SlideshowSettingsFragment,
    private val kind: Int
) : Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // newValue must be a Boolean, or the cast throws.
        fragment.settings.saveBoolean(
            "play_videos_in_slideshow",
            newValue as Boolean
        )
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            1, 0 -> {
                fragment.settings.bumpSyncVersion()
                return false
            }

            else -> {
                val value = fragment.settings.readInt(
                    "slideshow_speed",
                    5
                )
                val seekBar = SeekBar(fragment.activity)
                // Progress 0..14 stands for speeds 1..15
                seekBar.setMax(14)
                // The default saved speed of 5 starts the bar at progress 4.
                seekBar.setProgress(value - 1)
                seekBar.setOnSeekBarChangeListener(SeekBarChangeListener(0, fragment))
                val builder = AlertDialog.Builder(fragment.requireActivity())
                builder.setTitle(
                    value.toString() + " " + fragment.getString(
                        R.string.summary_slideshow_settings_speed
                    )
                )
                builder.setView(seekBar)
                builder.setPositiveButton(
                    R.string.ok_button,
                    SettingsDialogClickListener(1, seekBar, fragment)
                )
                builder.setNegativeButton(R.string.cancel_button, null)
                // The shown dialog is kept on the fragment so that SeekBarChangeListener kind 0
                // can retitle it. Cancel has no listener and only closes the dialog.
                fragment.onBackPressedCallback = builder.show()
                return true
            }
        }
    }
}
