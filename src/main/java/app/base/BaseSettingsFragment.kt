package app.base

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * A settings screen: its preferences and the title the activity shows while it is open.
 */
abstract class BaseSettingsFragment : PreferenceFragmentCompat() {
    /**
     * String resource of the screen's title; 0 leaves the activity's title as it is.
     */
    open val titleResId: Int = 0

    open val titleRes: Int
        get() = titleResId

    /**
     * True for the settings root, whose sub-screens open on top of it.
     */
    open val isTopLevelScreen: Boolean = false

    /**
     * The screens that only take the root key load their preferences here.
     */
    open fun onCreatePreferences(rootKey: String?) {
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(rootKey)
    }

    /**
     * The screens keep their values in the settings file that AppSettings reads.
     */
    override fun addPreferencesFromResource(preferencesResId: Int) {
        preferenceManager.sharedPreferencesName = SETTINGS_FILE
        super.addPreferencesFromResource(preferencesResId)
    }

    override fun setPreferencesFromResource(preferencesResId: Int, key: String?) {
        preferenceManager.sharedPreferencesName = SETTINGS_FILE
        super.setPreferencesFromResource(preferencesResId, key)
    }

    override fun onResume() {
        super.onResume()
        if (titleRes != 0) {
            requireActivity().setTitle(titleRes)
        }
    }
}

/**
 * The file of AppSettings.
 */
private const val SETTINGS_FILE = "Lightspeed Settings"
