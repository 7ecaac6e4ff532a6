/*
 * Handles a choice made in one of two dialogs and turns it into a DeferredAction queued with
 * BackgroundTasks at realtime priority. The constructor used fixes mode. The first constructor
 * (mode 0) pairs a list of storage volumes with the selected media, and the second (mode 1) pairs
 * a path EditText with the media. In mode 0, picking the first entry runs PasswordVerifiedListener
 * on the UI thread instead of queuing work. In mode 1, the typed text becomes the target
 * StorageVolumeInfo, built from the resolved path.
 */
package app

import android.content.DialogInterface
import android.widget.EditText
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.StoragePaths
import app.fileops.FileUtils
import app.storage2.StorageVolumeInfo
import ui.HostActivity
import vaultmedia.EncryptedMediaFile
import java.io.File

internal class DialogClickListener : DialogInterface.OnClickListener {

    /**
     * Holds 0 or 1, set by the constructor and branched on in onClick. Any value other than 0
     * takes the text-path branch.
     */
    val mode: Int
    val owner: ShareHost
    val activity: HostActivity?
    val items: ArrayList<*>
    /**
     * Holds the selected media list in mode 0 and the EditText in mode 1. items holds volumes in
     * mode 0 and media in mode 1.
     */
    val input: Any?
    val onDone: Runnable

    constructor(
        owner: ShareHost,
        activity: HostActivity?,
        items: ArrayList<StorageVolumeInfo>,
        selectedMediaItems: ArrayList<EncryptedMediaFile>,
        onDone: Runnable
    ) {
        mode = 0
        this.owner = owner
        this.activity = activity
        this.items = items
        input = selectedMediaItems
        this.onDone = onDone
    }

    constructor(
        input: EditText,
        items: ArrayList<EncryptedMediaFile>,
        owner: ShareHost,
        activity: HostActivity?,
        onDone: Runnable
    ) {
        mode = 1
        this.input = input
        this.items = items
        this.owner = owner
        this.activity = activity
        this.onDone = onDone
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(mode) {
            0 -> {
                val selectedMediaItems = input as ArrayList<EncryptedMediaFile>
                if (which == 0) {
                    App.runOnUIThread(
                        PasswordVerifiedListener(owner, activity, selectedMediaItems, onDone, 1)
                    )
                } else {
                    // The first choice is the default action, so volumes start at index 1
                    val volumeInfo = (items as ArrayList<StorageVolumeInfo>).get(which - 1)
                    BackgroundTasks.addREALTIMEPriorityTask(
                        task = DeferredAction(
                            owner,
                            volumeInfo,
                            activity,
                            selectedMediaItems,
                            onDone
                        )
                    )
                }
            }
            else -> {
                val input = input as EditText
                var openDirView: File?

                if (input.text.toString().startsWith("/")) {
                    openDirView = File(input.text.toString())
                } else {
                    openDirView = File(StoragePaths.dcimDir, input.text.toString())
                }

                val path: String = FileUtils.sanitizeFileName(openDirView.absolutePath)
                // Only the first item decides whether the path is resolved through DeviceStorage.
                // An empty items list throws IndexOutOfBoundsException here.
                val firstItem = (items as ArrayList<EncryptedMediaFile>).get(0)
                var resolvedPath = path
                if (firstItem.isInVault()) {
                    resolvedPath = (owner.storage.value as DeviceStorage).resolveStoragePath(path)
                }
                // The path's hashCode serves as the volume id, so equal resolved paths always give
                // equal ids.
                val volumeInfo = StorageVolumeInfo(null, resolvedPath, resolvedPath.hashCode())
                BackgroundTasks.addREALTIMEPriorityTask(
                    task = DeferredAction(
                        owner,
                        volumeInfo,
                        activity,
                        items,
                        onDone
                    )
                )
            }
        }
    }
}
