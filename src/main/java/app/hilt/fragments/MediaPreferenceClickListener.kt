/*
 * Handles clicks on media settings preferences by kind. Kind 0 reloads albums and bumps the
 * settings sync version, kind 1 only bumps it, and any other kind opens the unvault mount picker
 * over the device's storage volumes.
 */
package app.hilt.fragments

import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import androidx.preference.Preference
import app.media3.MediaManager
import com.brivinor.settings.MediaSettingsFragment
import java.util.ArrayList

/**
 * Click listener for preferences of the media settings screen; [mKind] selects the action.
 */
class MediaPreferenceClickListener(
    private val mFragment: MediaSettingsFragment,
    private val mKind: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(pref: Preference): Boolean {
        when (mKind) {
            0 -> {
                MediaManager.reloadAlbums()
                mFragment.getSettings().syncVersion()
                // Returning false leaves the click unconsumed, so the preference still performs
                // its default handling.
                return false
            }
            1 -> {
                mFragment.getSettings().syncVersion()
                return false
            }
            else -> {
                // picker for the default unvault mount
                val activity = mFragment.requireActivity()
                val volumes = ArrayList(mFragment.storage.getVolumes())
                UnvaultMountPickerDialog(mFragment, activity, volumes).show()
                return true
            }
        }
    }
}

/**
 * Casts to DeviceStorage, so any other StorageProvider makes this throw.
 */
fun StorageProvider.getVolumes(): List<java.io.File> = (this as DeviceStorage).volumes

fun MediaSettingsFragment.getSettings() = settings
