package com.brivinor.storage.unvaultmountselect

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import app.fileops.FileUtils
import app.storage.ui.getVaultLocationService
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.storage.DeviceStorage
import java.io.File

/**
 * Picks the mount to unvault to as soon as it is built: the only storage volume when there is
 * one, else the saved default unvault mount, else the one the user selects in
 * SelectUnvaultMountDialogFragment (nothing happens without a fragmentManager). The choice is made
 * on the main thread after construction, so a subclass has its fields set when onMountSelected
 * runs.
 */
abstract class UnvaultMountSelectedListener(private val fragmentManager: FragmentManager?) {

    init {
        Handler(Looper.getMainLooper()).post { selectMount() }
    }

    private fun selectMount() {
        val mounts = ArrayList((FileUtils.getStorage() as DeviceStorage).volumes)
        val defaultMount = (getVaultLocationService() as AppSettings).readString("default_unvault_mount", "")
        if (mounts.size == 1) {
            onMountSelected(mounts[0])
        } else if (defaultMount != "") {
            onMountSelected(File(defaultMount))
        } else if (fragmentManager != null) {
            SelectUnvaultMountDialogFragment.showDialog(fragmentManager, this)
        }
    }

    /**
     * The mount picked in the dialog.
     */
    fun onSelected(mount: File) {
        onMountSelected(mount)
    }

    abstract fun onMountSelected(mount: File)
}
