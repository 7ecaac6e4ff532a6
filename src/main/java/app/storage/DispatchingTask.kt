package app.storage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import app.actioncenter.MugshotNotice
import app.album.ui.DetailsMediaItemView
import app.media3.SafeItemList
import app.media3.VaultMediaItem
import app.storage2.AlbumThumbnailCache
import app.storage.ui.getVaultLocationService
import app.storage2.StorageVolumeInfo
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.permission.PermissionRequest
import java.io.File

/**
 * Small deferred tasks, the kind selecting what runs on first and second:
 *   1 — primary action of the mugshot notice: asks for the camera, and once it is granted says so
 *       and removes the notice,
 *   3 — inflates the details pane of a DetailsMediaItemView and returns it,
 *   4 — drops a gallery album thumbnail whose file no longer exists,
 *   25 — after an intruder photo was taken, runs the follow-up task on the activity's UI thread,
 *   26 — builds the albums of a SafeItemList from the items of its query.
 */
class DispatchingTask(val kind: Int, val first: Any?, val second: Any?) : () -> Any?, Runnable {

    override fun run() {
        invoke()
    }

    override fun invoke(): Any? {
        return when (kind) {
            1 -> {
                val notice = first as MugshotNotice
                val context = second as Context
                // Asked through the activity of the action center the notice is shown in; its own
                // context is the albums screen's fragment context.
                object : PermissionRequest(notice.host.requireActivity(), Manifest.permission.CAMERA) {
                    override fun granted() {
                        Toast.makeText(context, 2132017721, Toast.LENGTH_LONG).show()
                        notice.unregister()
                    }

                    override fun denied() {
                    }
                }
                Unit
            }
            3 -> {
                val inflater = first as LayoutInflater
                val view = second as DetailsMediaItemView
                // Attached to the item view, which is what inflate returns; the name, date and size
                // views are found below it.
                inflater.inflate(R.layout.media_grid_item_view_details, view)
            }
            4 -> {
                val file = first as File
                if (!file.exists()) {
                    AlbumThumbnailCache.removeThumbnail(-1, second as Int?)
                }
                Unit
            }
            25 -> {
                (first as Activity).runOnUiThread(second as Runnable)
                Unit
            }
            26 -> {
                loadAlbums(first as SafeItemList)
                Unit
            }
            else -> throw IllegalArgumentException("No task of kind $kind")
        }
    }

    /**
     * One album per folder (parentHash), counting its items in version and its synced items in
     * counter, sorted by name without case. With two folders or more, the album of all items comes
     * first unless the show_all_items_album setting is off. The list is replaced on the UI thread and its observers are told.
     * Loads of one list run one at a time, so the albums of the newest load are the last ones posted.
     */
    private fun loadAlbums(list: SafeItemList) {
        synchronized(list) {
            val folders = HashMap<Int, StorageVolumeInfo>()
            var size = 0
            var synced = 0
            for (element in ArrayList(list.owner)) {
                val item = element as VaultMediaItem
                val bucketId = item.parentHash
                var album = folders[bucketId]
                if (album == null) {
                    album = StorageVolumeInfo(item, item.originalFile?.parent, bucketId)
                    folders[bucketId] = album
                } else {
                    album.version.incrementAndGet()
                }
                if (item.synced) {
                    album.counter.incrementAndGet()
                    synced++
                }
                size++
            }
            val albums = ArrayList<StorageVolumeInfo>(folders.values)
            albums.sortWith { lhs, rhs ->
                String.CASE_INSENSITIVE_ORDER.compare(
                    StorageVolumeInfo.getDisplayName(lhs),
                    StorageVolumeInfo.getDisplayName(rhs)
                )
            }
            for (album in albums) {
                val thumbnail = AlbumThumbnailCache.getThumbnailFile(arrayOf<IntRange?>(*list.owner.query.ranges), album.type)
                if (thumbnail != null) {
                    try {
                        album.volume = VaultMediaItem(thumbnail, null)
                    } catch (e: Exception) {
                    }
                }
            }
            val showAllItems = (getVaultLocationService() as AppSettings).readBoolean("show_all_items_album", true)
            if (showAllItems && albums.size > 1) {
                val cover = albums.firstNotNullOfOrNull { it.volume?.file }
                if (cover != null) {
                    val all = StorageVolumeInfo(cover, size)
                    all.counter.set(synced)
                    albums.add(0, all)
                }
            }
            App.runOnUIThread {
                list.clear()
                list.addAll(albums)
                list.changed = true
                list.observable.notifyChanged()
            }
        }
    }
}
