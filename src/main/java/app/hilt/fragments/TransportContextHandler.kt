package app.hilt.fragments

import androidx.preference.Preference
import com.brivinor.settings.MediaSettingsFragment
import java.util.ArrayList

/**
 * Callback holding a number and a target object: it opens the vault location picker of the media
 * settings, the number being the vault's size in bytes, which the new location must have room for.
 */
class TransportContextHandler(@JvmField val value: Long, @JvmField val target: Any) :
    Preference.OnPreferenceClickListener {

    /**
     * value is passed on to the location dialog, and the click is always consumed.
     */
    override fun onPreferenceClick(pref: Preference): Boolean {
        val fragment = target as MediaSettingsFragment
        val activity = fragment.requireActivity()
        val volumes = ArrayList(fragment.storage.getVolumes())
        VaultLocationUpdateTask(value, fragment, activity, volumes).show()
        return true
    }
}
