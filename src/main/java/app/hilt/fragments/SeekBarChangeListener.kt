/*
 * Relays seek bar events either to the slideshow speed dialog (kind 0) or to a SeekBarPreference
 * (other kinds). Kind 0 only retitles the dialog stored in the fragment's onBackPressedCallback
 * field and ignores touch start and stop. Other kinds track touch so that, with continuous updates
 * off, the stored value changes once, on release.
 */
package app.hilt.fragments

import android.widget.SeekBar
import androidx.preference.SeekBarPreference
import com.brivinor.R
import com.brivinor.settings.SlideshowSettingsFragment

class SeekBarChangeListener(
    private val kind: Int,
    private val target: Any
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {
                val fragment = target as SlideshowSettingsFragment
                // Progress is zero-based, so progress 4 shows as speed 5.
                val speed = progress + 1
                var str =
                    speed.toString() + " " + fragment.getString(
                        R.string.summary_slideshow_settings_speed
                    )
                val dialog = fragment.onBackPressedCallback
                // The dialog must already be shown and stored, or !! throws.
                dialog!!.setTitle(str)
                return
            }

            else -> {
                val seekBarPreference = target as SeekBarPreference
                if (fromUser && (seekBarPreference.updatesContinuously || !seekBarPreference.mTrackingTouch)) {
                    seekBarPreference.syncValueInternal(seekBar)
                } else {
                    // Only the label moves while dragging. With min 10 and progress 5 it reads 15.
                    val value = progress + seekBarPreference.min
                    seekBarPreference.mSeekBarValueTextView?.setText(value.toString())
                }
                return
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            0 -> return
            else -> {
                (target as SeekBarPreference).mTrackingTouch = true
                return
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            0 -> return
            else -> {
                val seekBarPreference = target as SeekBarPreference
                seekBarPreference.mTrackingTouch = false
                // Saves on release only when the bar differs from the stored value. For example,
                // min 10 and progress 5 give 15, which against a value of 12 triggers a sync.
                if (seekBar.getProgress() + seekBarPreference.min != seekBarPreference.value) {
                    seekBarPreference.syncValueInternal(seekBar)
                }
                return
            }
        }
    }
}
