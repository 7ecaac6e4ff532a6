/*
 * File list dialog for picking a vault location among storage volumes. The Long goes to
 * FileListDialog as its third argument. After a choice, the vault_location summary is refreshed
 * from the location resolved from settings.
 */
package app.hilt.fragments

import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import app.dialog.FileListDialog
import androidx.appcompat.app.AppCompatActivity as HostActivity
import com.brivinor.di.settings.AppSettings
import com.brivinor.settings.MediaSettingsFragment
import java.io.File
import java.util.ArrayList

class VaultLocationUpdateTask(
    value: Long,
    private val mFragment: MediaSettingsFragment,
    activity: FragmentActivity,
    files: ArrayList<File>
) : FileListDialog(activity as HostActivity, files, value) {

    override fun onFileChosen() {
        val fragment = mFragment
        val pref = fragment.findPreference<Preference>("vault_location")!!
        pref.summary = AppSettings.resolveVaultLocation(fragment.getSettings())
    }
}
