package app.hilt.fragments

import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.SeekBarPreference

/**
 * The members of SeekBarPreference that its own seek bar listener uses and that the library keeps
 * to its package.
 */
internal var SeekBarPreference.mTrackingTouch: Boolean
    get() = member("mTrackingTouch").getBoolean(this)
    set(value) = member("mTrackingTouch").setBoolean(this, value)

internal val SeekBarPreference.mSeekBarValueTextView: TextView?
    get() = member("mSeekBarValueTextView").get(this) as TextView?

internal fun SeekBarPreference.syncValueInternal(seekBar: SeekBar) {
    SeekBarPreference::class.java.getDeclaredMethod("syncValueInternal", SeekBar::class.java)
        .apply { isAccessible = true }
        .invoke(this, seekBar)
}

private fun member(name: String) = SeekBarPreference::class.java.getDeclaredField(name).apply { isAccessible = true }
