/*
 * Packs the arguments of one of several deferred jobs into five untyped fields and, on invoke,
 * casts them back according to mode. Mode 0 blocks while a collection loads, then either hands the
 * items to a CallableAction or posts a destination list dialog to the UI thread. Mode 1 moves
 * items and then runs the completion. Mode 2 returns the result of closing a log message, and any
 * other mode closes a viewer. The casts throw when the constructor arguments do not fit the mode's
 * expected types.
 */
package app

import android.content.res.Resources
import androidx.compose.runtime.MutableState
import callbacks.ActionCallback
import callbacks.CommandCallback
import com.google.android.gms.internal.auth.RectFormat
import com.google.android.gms.internal.auth.SizeFormat
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import concurrency.AppExecutors
import app.dispatch3.ActionRunner
import geometry.TileRect
import app.media3.MediaManager
import app.media3.VaultMediaItem
import app.mediapager.SimpleCommand
import app.player.VideoViewerContent
import runners.CallbackRunner
import app.storage2.StorageVolumeInfo
import subsampling.LogFormat
import subsampling.SubsamplingCallback
import text.ToStringHelper
import ui.AlertDialogBuilder
import ui.HostActivity

/**
 * Deferred work item; [mode] selects the operation:
 *   0 — shows a chooser of destinations for the given items,
 *   1 — moves the given items to a destination through [ShareHost],
 *   2 — builds the "refreshTiles interrupted" log message,
 *   any other value — resets two view states and runs the given callbacks.
 */
class DeferredAction : ActionCallback {

    /**
     * Fixed at construction: 1 and 2 come from the typed constructors, and any value can come
     * through the generic one, which is the only way to reach mode 0 or the default branch.
     */
    val mode: Int
    /**
     * Each slot holds a different argument per mode, so the names fit only mode 1; the casts in
     * invoke define what each slot must contain.
     */
    val target: Any?
    val label: Any?
    val activity: Any?
    val items: Any?
    val onDone: Any?

    constructor(
        target: ShareHost,
        label: StorageVolumeInfo,
        activity: HostActivity?,
        items: ArrayList<VaultMediaItem>,
        onDone: Runnable?
    ) {
        mode     = 1
        this.target   = target
        this.label    = label
        this.activity = activity
        this.items    = items
        this.onDone   = onDone
    }

    /**
     * Arguments are not stored in field order: p0 goes to items and p1 to p4 go to target, label,
     * activity and onDone. For mode 0, p0 is the item list, p1 the ShareHost, p2 the current path,
     * p3 the activity and p4 the optional Runnable.
     */
    constructor(
        p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Int
    ) {
        mode   = p5
        target = p1
        label  = p2
        activity = p3
        items  = p0
        onDone = p4
    }

    constructor(
        p0: String, p1: TileRect, p2: TileRect, p3: SubsamplingCallback, p4: TileRect
    ) {
        // Slot use for mode 2: label holds the caller name, items and target hold the old and new
        // load rects, activity holds the tile callback and onDone holds the visible rect.
        mode     = 2
        label    = p0
        items    = p1
        target   = p2
        activity = p3
        onDone   = p4
    }

    override fun invoke(): Any? {
        return when (mode) {

            0 -> {
                val sourceIds   = items   as ArrayList<VaultMediaItem>
                val deleteCallback = target  as ShareHost
                val currentPath = label   as String
                val act         = activity as HostActivity?
                val moveCallback = onDone  as Runnable?

                val manual_source_ids = MediaManager.loadCollection(sourceIds[0].collection)
                val local_iD = System.currentTimeMillis()
                // Wait until the loaded collection reports it is ready.
                while (!manual_source_ids.changed && 9223372036854775807L > System.currentTimeMillis() - local_iD) {
                    // Polls every 100 ms and blocks the calling thread until changed turns true;
                    // the elapsed-time bound is Long.MAX_VALUE, so only the flag ends the wait.
                    Thread.sleep(100L)
                }
                val manual_duration = ArrayList(manual_source_ids)
                // With the show-all setting on and more than one entry, index 0 is dropped.
                // Example: [A, B, C] becomes [B, C], and if B's path equals the current path, the
                // loop below leaves [C].
                if (manual_duration.size > 1 && (deleteCallback.settings as AppSettings).isShowAllItemsAlbum) {
                    manual_duration.removeAt(0)
                }
                for (str in manual_duration) {
                    if (str.path == currentPath) {
                        // Only the first match is removed. The loop stops at once because
                        // iterating on after removing from the list would throw
                        // ConcurrentModificationException.
                        manual_duration.remove(str)
                        break
                    }
                }
                val size = manual_duration.size
                if (size < 1) {
                    // No destination remains, so the choice is skipped and the CallableAction runs
                    // on the UI thread with the same host, activity, items and callback.
                    App.runOnUIThread(CallableAction(deleteCallback, act, sourceIds, moveCallback, 0))
                } else {
                    // One extra slot: position 0 holds the show-all label and position i+1 holds
                    // the label of manual_duration[i]. With [C] left, the list reads show-all,
                    // then C.
                    val array = arrayOfNulls<String>(size + 1)
                    // act must be non-null on this path; a null activity throws here.
                    val resources: Resources = act!!.getResources()
                    array[0] = resources.getString(R.string.show_all_media)
                    for (i2 in 0 until size) {
                        array[i2 + 1] = manual_duration[i2].label
                    }
                    val alertDialogBuilder = AlertDialogBuilder(act)
                    // A missing completion callback is replaced by an empty Runnable, so the
                    // listener always receives one.
                    val listener = DialogClickListener(deleteCallback, act, manual_duration, sourceIds, moveCallback ?: Runnable { })
                    alertDialogBuilder.setTitle(R.string.select_album)
                    val sequenceArr = array as Array<CharSequence?>
                    val dialogFragment = alertDialogBuilder.params
                    dialogFragment.items = sequenceArr
                    dialogFragment.listener = listener
                    // Showing is posted to the UI thread rather than done on the calling thread.
                    App.runOnUIThread(ActionRunner(21, alertDialogBuilder))
                }
                Unit
            }

            1 -> {
                val moveCallback = target   as ShareHost
                val volume   = label    as StorageVolumeInfo
                val act      = activity as HostActivity?
                val items    = items    as ArrayList<VaultMediaItem>
                val onDone   = onDone   as Runnable?
                try {
                    // Moves a copy of the list, so changes moveItems makes to its argument do not
                    // reach the stored items; onDone runs only after moveItems returns.
                    moveCallback.moveItems(volume, act, ArrayList(items))
                    onDone?.run()
                } catch (e: RuntimeException) {
                    // A RuntimeException from moveItems or onDone is caught and not rethrown;
                    // onDone is then handed to a CallbackRunner on the background executor.
                    AppExecutors.background.execute(CallbackRunner(onDone, 2))
                }
                Unit
            }

            2 -> {
                val caller             = label    as String
                val previousRect       = items    as TileRect
                val newRect            = target   as TileRect
                val tileManager        = activity as SubsamplingCallback
                val contentVisibleRect = onDone   as TileRect
                // The message holds the caller name, the old and new load rects, the image,
                // content and preferred tile sizes, and the visible rect, each in short string
                // form.
                val builder = ToStringHelper.start("TileManager. refreshTiles:", caller,
                        ". interrupted, imageLoadRect is empty. imageLoadRect=").append(RectFormat.toShortString(previousRect))
                    .append(" -> ").append(RectFormat.toShortString(newRect)).append(", imageSize=")
                    .append(SizeFormat.toShortString(tileManager.imageInfo.size))
                    .append(", contentSize=").append(SizeFormat.toShortString(tileManager.contentSize)).append(", preferredTileSize=")
                    .append(SizeFormat.toShortString(tileManager.preferredTileSize)).append(", contentVisibleRect=")
                    .append(RectFormat.toShortString(contentVisibleRect)).append(", '")
                // This branch returns the value of this call, while the other branches return
                // Unit.
                LogFormat.closeQuoted(tileManager.logKey, builder, '\'')
            }

            else -> {
                val onCommand     = items as CommandCallback
                val firstAction   = target as ActionCallback?
                val secondAction  = label as ActionCallback?
                val shownState    = activity as MutableState<Boolean>
                val visibleState  = onDone as MutableState<Boolean>

                // Acts only while the shown flag is true, so a second invoke after closing does
                // nothing.
                if (VideoViewerContent.getFlagValue(shownState)) {
                    // Both states are cleared before the Close command and the callbacks run. The
                    // callbacks run first, then second, and each is skipped when null.
                    shownState.value = false
                    VideoViewerContent.setVisibleState(visibleState, false)
                    onCommand.invoke(SimpleCommand.Close)
                    firstAction?.invoke()
                    secondAction?.invoke()
                }

                Unit
            }
        }
    }
}
