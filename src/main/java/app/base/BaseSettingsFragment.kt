package app.base

import androidx.preference.PreferenceFragmentCompat

/**
 * A settings screen: its preferences and the title the activity shows while it is open.
 */
abstract class BaseSettingsFragment : PreferenceFragmentCompat() {
    /**
     * String resource of the screen's title.
     */
    abstract val titleRes: Int

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(titleRes)
    }
}
