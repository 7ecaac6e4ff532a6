/*
 * Handles the mount picker dialog's button. Unless forceSave is set, it acts only when the
 * selection changed. It then saves the selected path under default_unvault_mount and hands the
 * file back to the dialog.
 */
package app.storage.ui

import android.content.DialogInterface
import app.hilt.fragments.UnvaultMountPickerDialog
import com.brivinor.di.settings.AppSettings

class UnvaultMountClickListener(
    private val forceSave: Boolean,
    private val fragment: UnvaultMountPickerDialog
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (!forceSave) {
            if (!fragment.selectionChanged) {
                return
            }
        }
        (fragment.settings as AppSettings).saveString("default_unvault_mount", fragment.selectedFile.path)
        fragment.onFileSelected(fragment.selectedFile)
    }
}

/**
 * Private accessors that let the listener read the dialog's selection fields.
 */
private val UnvaultMountPickerDialog.selectionChanged
    get() = mSelectionChanged

private val UnvaultMountPickerDialog.selectedFile
    get() = mSelectedFile
