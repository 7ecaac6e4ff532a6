/*
 * Lists storage mount points in a single-choice dialog and records the row the user taps. The two
 * public constructors set the mode and owner and pass button labels to the shared constructor.
 * That constructor wires the positive button to an UnvaultMountClickListener and the negative one
 * to a DialogDismissListener. The row matching the saved default mount is pre-checked when the
 * list is built.
 */
package app.hilt.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import app.dialog.FileListDialog
import app.storage.ui.StorageAdapter
import app.storage.ui.UnvaultMountClickListener
import androidx.appcompat.app.AlertDialog as BaseAlertDialog
import androidx.appcompat.app.AppCompatActivity as HostActivity
import com.brivinor.lightspeed.R as appR
import com.brivinor.settings.MediaSettingsFragment
import com.brivinor.storage.unvaultmountselect.SelectUnvaultMountDialogFragment
import java.io.File
import java.util.ArrayList

/**
 * Dialog listing the available storage mount points to pick the default unvault mount.
 *
 * Modes:
 *   - 0 (media settings): refreshes the "default_unvault_mount" preference summary once a file is chosen.
 *   - 1 ([SelectUnvaultMountDialogFragment]): hands the selected file to the fragment's listener.
 */
class UnvaultMountPickerDialog : FileListDialog {

    var mSelectionChanged = false
    var mMode: Int = 0
    var mOwner: Fragment? = null
    /**
     * Holds the vault directory from settings until a row is tapped.
     */
    var mSelectedFile: File = getSettings().findVaultDirectory()
    /**
     * True only through the SelectUnvaultMountDialogFragment constructor; the same flag is also
     * handed to the positive button listener.
     */
    val mAlwaysClose: Boolean

    constructor(fragment: MediaSettingsFragment, activity: FragmentActivity, files: ArrayList<File>) : this(
        activity as HostActivity,
        files,
        appR.string.unvault_use_mount_dialog_btn,
        appR.string.unvault_file_dialog_logout_btn,
        false
    ) {
        mMode = 0
        mOwner = fragment
    }

    constructor(fragment: SelectUnvaultMountDialogFragment, activity: FragmentActivity, files: ArrayList<File>) : this(
        activity as HostActivity,
        files,
        appR.string.dialog_ok,
        appR.string.dialog_cancel,
        true
    ) {
        mMode = 1
        mOwner = fragment
    }

    constructor(
        activity: HostActivity,
        files: ArrayList<File>,
        positiveBtn: Int,
        negativeBtn: Int,
        alwaysClose: Boolean
    ) : super(activity, files, 0L) {
        setPositiveButton(positiveBtn, UnvaultMountClickListener(alwaysClose, this))
        setNegativeButton(negativeBtn, DialogDismissListener(1, this))
        mAlwaysClose = alwaysClose
    }

    override fun create(): BaseAlertDialog {
        val alert = super.create()
        alert.setTitle(appR.string.pref_title_unvault_mount)
        return alert
    }

    override fun createListView(activity: HostActivity): ListView {
        val list = super.createListView(activity)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.setOnItemClickListener(this)

        // With no saved default and always-close mode on, the current vault directory is
        // pre-checked instead.
        val defaultPath = getSettings().readString("default_unvault_mount", "")
        var target = defaultPath
        if (target == "" && mAlwaysClose) {
            target = mSelectedFile.path
        }
        val adapter = list.adapter as StorageAdapter
        val files = adapter.files
        var checkedIndex = -1
        for (i in files.indices) {
            // Every "/mnt" is removed from both paths before comparing, so /mnt/sdcard and /sdcard
            // count as one mount; the first match wins.
            val name = files[i].path.replace("/mnt", "", false)
            if (name == target.replace("/mnt", "", false)) {
                checkedIndex = i
                break
            }
        }
        // When no file matches, checkedIndex stays -1.
        list.setItemChecked(checkedIndex, true)
        return list
    }

    override fun onFileChosen() {
        when (mMode) {
            0 -> {
                val fragment = mOwner as MediaSettingsFragment
                val key = "default_unvault_mount"
                // The !! requires the preference to exist on the fragment's screen; its summary is
                // re-read from the stored value.
                val pref = fragment.findPreference<Preference>(key)!!
                pref.summary = getSettings().readString(key, "")
            }
            else -> return
        }
    }

    fun onFileSelected(file: File?) {
        when (mMode) {
            0 -> {}
            else -> {
                // Only mode 1 reacts, and both the owner's listener and the file must be non-null.
                val listener = (mOwner as SelectUnvaultMountDialogFragment).unvaultMountSelectedListener!!
                listener.onSelected(file!!)
            }
        }
    }

    @JvmName("currentSettings")
    private fun getSettings() = settings

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Each row carries its File as the view tag; a tap only records it and sets
        // mSelectionChanged, and nothing is saved here.
        mSelectedFile = view.getTag() as File
        mSelectionChanged = true
    }
}
