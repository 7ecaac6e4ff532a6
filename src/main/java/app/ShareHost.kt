package app

import app.provider.AsyncMediaUpdater
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.base.BaseActivity
import app.dialog.ProgressDialogController
import app.fileops.DocumentFileCache
import app.fileops.FileUtils
import app.media3.DeleteResult
import app.media3.MediaManager
import app.media3.VaultMediaItem
import app.provider.VaultImporter
import app.storage.ui.getVaultLocationService
import app.storage2.StorageVolumeInfo
import com.brivinor.data.Unvaulter
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.StoragePaths
import java.io.File
import java.lang.ref.WeakReference

/**
 * Runs the work on many media items at once (delete, hide, share, move to another folder) on its
 * own "databaseWorker" thread, whose handler is [handler]. [databaseWorker] is the one instance.
 */
class ShareHost(@JvmField val context: Context) {

    private val workerThread = HandlerThread("databaseWorker", Process.THREAD_PRIORITY_BACKGROUND).also { it.start() }

    val handler: Handler = Handler(workerThread.looper)

    val storage: Lazy<StorageProvider> = lazy { FileUtils.getStorage() }

    val settings: VaultLocation
        get() = getVaultLocationService()

    /**
     * Deletes the items with a progress dialog; vault items can be brought back with the undo bar
     * while the trash keeps them.
     */
    fun deleteMultiple(activity: FragmentActivity, fromVault: Boolean, items: ArrayList<VaultMediaItem>) {
        if (items.isEmpty()) {
            return
        }
        CountProgressAction(ArrayList(items), fromVault, this, activity).invoke()
    }

    /**
     * Deletes one item; onDone runs on the UI thread once the deletion has finished.
     */
    fun delete(activity: FragmentActivity?, item: VaultMediaItem, onDone: () -> Unit) {
        deleteMultiple(activity!!, item.isInVault, arrayListOf(item))
        handler.post { App.runOnUIThread(onDone) }
    }

    /**
     * Moves the items into the vault with the given id on a "mover" thread. Items that did not
     * fit get the out-of-space dialog, other failures a toast.
     */
    fun hideMultiple(activity: WeakReference<*>, items: List<VaultMediaItem?>, vaultId: Int) {
        val copy = ArrayList<VaultMediaItem>(items.filterNotNull())
        if (copy.isEmpty()) {
            return
        }
        Thread({ hideItems(activity, copy, vaultId) }, "mover").start()
    }

    private fun hideItems(activity: WeakReference<*>, copy: ArrayList<VaultMediaItem>, vaultId: Int) {
        val resources = context.resources
        val dialog = ProgressDialogController(resources.getQuantityString(R.plurals.dialog_hiding_items, copy.size), true)
        dialog.message = resources.getString(R.string.moving_selected_items_to_vault)
        dialog.setTotal(100)
        dialog.scheduleTimeout()
        val result = VaultImporter(context, settings, storage.value, vaultId).importItems(copy, dialog) { Unit }
        val owner = activity.get()
        if (result.outOfSpace.isNotEmpty() && owner is BaseActivity) {
            HideService.showOutOfSpaceDialog(
                owner,
                (settings as AppSettings).findVaultDirectory(),
                ArrayList(result.outOfSpace),
                storage.value
            )
        } else if (result.failedCount > 0 && owner is Activity) {
            owner.runOnUiThread {
                Toast.makeText(context, R.string.some_items_cant_be_vaulted, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Copies the vault items back out under mount (keeping their original paths) on the worker
     * thread, ahead of other waiting work, and takes them out of the vault.
     */
    fun unhideMultiple(activity: WeakReference<out Any?>, items: ArrayList<VaultMediaItem>, mount: File) {
        val copy = ArrayList(items)
        if (copy.isEmpty()) {
            return
        }
        handler.postAtFrontOfQueue { unhideItems(activity, copy, mount) }
    }

    private fun unhideItems(activity: WeakReference<out Any?>, copy: ArrayList<VaultMediaItem>, mount: File) {
        val owner = activity.get() as? AppCompatActivity ?: return
        val resources = context.resources
        val dialog = ProgressDialogController(resources.getQuantityString(R.plurals.dialog_unhiding_items, copy.size), true)
        dialog.message = resources.getString(R.string.moving_selected_items_back_to_gallery)
        dialog.setTotal(100)
        dialog.scheduleTimeout()
        try {
            Unvaulter(owner, mount, dialog).unvault(copy)
        } catch (e: InterruptedException) {
            dialog.dismiss()
        }
    }

    /**
     * Hides one item, or unhides a vault item onto mount (the vault's own volume when null), on a
     * "mover" thread; then onResult runs, and onDone on the UI thread.
     */
    fun hide(activity: AppCompatActivity?, item: VaultMediaItem, mount: File?, vaultPath: String, onResult: Runnable, showDialog: Boolean, onDone: () -> Unit) {
        val ref = WeakReference(activity)
        val items = arrayListOf(item)
        Thread({
            if (item.isInVault) {
                unhideItems(ref, items, mount ?: File(vaultPath))
            } else {
                hideItems(ref, items, (settings as AppSettings).vaultId)
            }
            onResult.run()
            App.runOnUIThread(onDone)
        }, "mover").start()
    }

    fun shareSingle(activity: AppCompatActivity?, item: VaultMediaItem) {
        share(activity!!, arrayListOf(item))
    }

    /**
     * Offers the items to other apps through ShareProvider's content uris, ahead of other work
     * waiting on the worker thread.
     */
    fun share(activity: AppCompatActivity, items: ArrayList<VaultMediaItem>) {
        val dialog = ProgressDialogController(context.getString(R.string.dialog_share_preparing), false)
        dialog.scheduleTimeout()
        handler.postAtFrontOfQueue(ShareIntentRunnable(items, activity, this, dialog))
    }

    /**
     * Offers the other folders of the items' collection, and a new folder first. Without another
     * folder the new-folder dialog is shown directly. onDone runs after the move.
     */
    fun selectFolderAndMove(activity: FragmentActivity?, currentFolder: String?, items: List<VaultMediaItem>, onDone: () -> Unit) {
        if (activity == null || items.isEmpty()) {
            return
        }
        val media = ArrayList(items)
        BackgroundTasks.addREALTIMEPriorityTask("AlbumLoader") {
            val albums = MediaManager.openAlbum(media[0].collection)
            while (!albums.changed) {
                try {
                    Thread.sleep(100L)
                } catch (e: InterruptedException) {
                }
            }
            val destinations = ArrayList<StorageVolumeInfo>()
            for (album in albums) {
                val volume = album as StorageVolumeInfo
                // The combined album of all items is no folder to move to.
                if (!volume.primary && volume.path != currentFolder) {
                    destinations.add(volume)
                }
            }
            App.runOnUIThread {
                if (destinations.isEmpty()) {
                    processItems(activity, media, onDone)
                } else {
                    val names = arrayOfNulls<CharSequence>(destinations.size + 1)
                    names[0] = activity.getString(R.string.move_dialog_new_album)
                    for (i in destinations.indices) {
                        names[i + 1] = StorageVolumeInfo.getDisplayName(destinations[i])
                    }
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_move_selected)
                        .setItems(names) { _, which ->
                            if (which == 0) {
                                processItems(activity, media, onDone)
                            } else {
                                moveInBackground(destinations[which - 1], activity, media, onDone)
                            }
                        }
                        .create()
                        .show()
                }
            }
        }
    }

    /**
     * Asks for the name of a new folder (under DCIM unless it starts with "/") and moves the
     * items there.
     */
    fun processItems(activity: FragmentActivity, items: ArrayList<VaultMediaItem>, onDone: () -> Unit) {
        val input = EditText(activity)
        input.setHint(R.string.dialog_new_album_name)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_new_album)
            .setView(input)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_create) { _, _ ->
                val text = input.text.toString()
                val dest = if (text.startsWith("/")) File(text) else File(StoragePaths.dcimDir, text)
                var path = FileUtils.sanitizeFileName(dest.absolutePath)
                if (items[0].isInVault) {
                    path = (storage.value as DeviceStorage).resolveStoragePath(path)
                }
                moveInBackground(StorageVolumeInfo(null, path, path.hashCode()), activity, items, onDone)
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.cancel() }
            .create()
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    private fun moveInBackground(volume: StorageVolumeInfo, activity: FragmentActivity, items: ArrayList<VaultMediaItem>, onDone: () -> Unit) {
        BackgroundTasks.addREALTIMEPriorityTask(null) {
            moveItems(volume, activity, ArrayList(items))
            App.runOnUIThread(onDone)
        }
    }

    /**
     * Moves the items into the folder of volume, one after the other, with a progress dialog.
     */
    fun moveItems(volume: StorageVolumeInfo, activity: FragmentActivity?, items: ArrayList<VaultMediaItem>) {
        val resources = context.resources
        val dialog = ProgressDialogController(resources.getString(R.string.progress_dialog_move_title), true)
        dialog.message = String.format(
            resources.getString(R.string.progress_dialog_move_message),
            StorageVolumeInfo.getDisplayName(volume)
        )
        dialog.setTotal(items.size.coerceAtLeast(1))
        dialog.scheduleTimeout()
        val target = File(volume.path!!)
        val cache = DocumentFileCache()
        // A vault item keeps its file; its new path is written to its row.
        val rows = AsyncMediaUpdater(context, true)
        var failures = 0
        var done = 0
        for (item in items) {
            done++
            dialog.setProgress(done)
            if (item.moveToDirectory(target, context.contentResolver, null, cache) != DeleteResult.SUCCESS) {
                failures++
            } else if (item.isInVault) {
                rows.enqueue(item)
            }
        }
        rows.flush()
        dialog.dismiss()
        if (failures > 0 && activity != null) {
            activity.runOnUiThread {
                Toast.makeText(activity, R.string.toast_unable_to_move_some_items, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        val databaseWorker: ShareHost by lazy { ShareHost(App.getContext()) }
    }
}
