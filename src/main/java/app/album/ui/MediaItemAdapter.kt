/*
 * Binds an ItemQuery of VaultMediaItem entries to a RecyclerView, and keeps the selection state
 * for those items. setGalleryList attaches a query and registers a DataSetObserver, whose
 * callbacks post safeNotifyDataSetChanged to the main handler. Every created item view is held by
 * a weak reference, so selection changes can be pushed to views without a rebind. When a
 * notification hits an index or inconsistency error, releaseGallery detaches the query and the
 * adapter falls back to an empty list. Reads from the query are guarded, so a changing query
 * yields null items or a zero count instead of a crash.
 */
package app.album.ui

import android.content.Context
import android.database.DataSetObserver
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import app.media3.ItemQuery
import app.media3.VaultMediaItem
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class MediaItemAdapter(
    context: Context,
    val onItemClickListener: ItemHandler,
    val onMediaItemLongClickListener: ItemLongHandler,
    mode: LayoutMode,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var gallery: ItemQuery? = null
    val notifyRunnable = Runnable { safeNotifyDataSetChanged() }
    val mainHandler = Handler(Looper.getMainLooper())
    var viewMode: LayoutMode = mode
    /**
     * Weak references let clearSelection, updateCheckedStates and releaseGallery reach every view
     * created so far without keeping detached views alive.
     */
    val viewHolders = ArrayList<WeakReference<MediaItemView>>()
    /**
     * Compared with contains and remove, so membership follows VaultMediaItem equality;
     * toggleSelection and selectRange keep each item at most once.
     */
    val selectedItems = ArrayList<VaultMediaItem>()
    val listObserver = object : DataSetObserver() {
        override fun onChanged() {
            // Query changes may be reported on any thread, but the notification is always posted
            // to the main looper.
            mainHandler.post { safeNotifyDataSetChanged() }
        }

        override fun onInvalidated() {
            mainHandler.post { safeNotifyDataSetChanged() }
        }
    }

    val context: Context
    val inflater: LayoutInflater

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
        // Stable ids come from getItemId, which uses the item's hash code.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // With no query attached, or when size throws, the count is 0.
        val localGallery = gallery ?: return 0
        return try {
            localGallery.size
        } catch (e: Exception) {
            Log.w("GalleryMediaItemAdapter", "Error getting item count, returning 0", e)
            0
        }
    }

    override fun getItemId(position: Int): Long {
        return try {
            // The item's hashCode widened to Long; a null item or a failed lookup gives 0, and
            // items with equal hashes share an id.
            getItem(position)?.hashCode()?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses one type, the ordinal of the current viewMode, so changing viewMode
        // changes the type of all rows.
        return viewMode.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val mediaItemView = viewHolder.itemView as MediaItemView

        val localGallery = gallery
        // Positions outside the attached list clear the view instead of binding stale data.
        if (localGallery == null || position < 0 || position >= localGallery.size) {
            mediaItemView.resetViews()
            return
        }

        try {
            val viewHolderPosition = viewHolder.bindingAdapterPosition
            // -1 is RecyclerView's no-position value; any other disagreement with the requested
            // position resets the view.
            if (viewHolderPosition != -1 && viewHolderPosition != position) {
                Log.w("GalleryMediaItemAdapter", "View holder position mismatch: expected $position, got $viewHolderPosition")
                mediaItemView.resetViews()
                return
            }

            // Only rebind when the view does not already show the item at this position.
            if (mediaItemView.itemId.toLong() != getItemId(position)) {
                mediaItemView.setItemId(position)
                val vaultMediaItem = getItem(position)
                if (vaultMediaItem != null) {
                    mediaItemView.setItem(vaultMediaItem, position)
                    // Check state is rebuilt from the selection list on each rebind, because views
                    // are reused across items.
                    mediaItemView.checked = selectedItems.contains(vaultMediaItem)
                    mediaItemView.setOnClickListener(MediaItemClickListener(this, mediaItemView, vaultMediaItem, position))
                    mediaItemView.setOnLongClickListener(MediaItemLongClickListener(this, mediaItemView, vaultMediaItem))
                } else {
                    mediaItemView.resetViews()
                }
            }
        } catch (e: Exception) {
            Log.w("GalleryMediaItemAdapter", "Error binding view at position $position", e)
            mediaItemView.resetViews()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Built from the adapter's current viewMode, not from the viewType argument; ordinals 0 to
        // 3 each map to one view class.
        val mediaItemView = when (viewMode.ordinal) {
            0 -> DetailsMediaItemView(context, inflater)
            1 -> MediaItemView(context, inflater)
            2 -> ImageMediaItemView(context, inflater)
            3 -> TrashMediaItemView(context, inflater)
            else -> throw NoWhenBranchMatchedException()
        }

        // Recorded so that later selection updates can reach this view directly.
        viewHolders.add(WeakReference(mediaItemView))
        return FallbackViewHolder(mediaItemView)
    }

    override fun onFailedToRecycleView(viewHolder: RecyclerView.ViewHolder): Boolean {
        try {
            (viewHolder.itemView as MediaItemView).resetViews()
        } catch (e: Exception) {
            Log.w("GalleryMediaItemAdapter", "Error handling failed recycle", e)
        }
        // Returning false tells RecyclerView not to reuse a view whose transient state could not
        // be cleared.
        return false
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        try {
            (holder.itemView as MediaItemView).clearImage()
        } catch (e: Exception) {
            Log.w("GalleryMediaItemAdapter", "Error recycling view", e)
        }
    }

    fun releaseGallery() {
        // Views are emptied first, then the observer is unregistered and the query dropped under
        // the same lock used by setGalleryList.
        for (viewHolderRef in viewHolders) {
            viewHolderRef.get()?.setItem(null, 0)
        }
        synchronized(this) {
            gallery?.unregisterObserver(listObserver)
            gallery = null
        }
    }

    fun getItem(position: Int): VaultMediaItem? {
        val localGallery = gallery ?: return null
        return try {
            // Negative or too-large positions give null; the catches cover a query that shrinks
            // between the size check and the read.
            if (position < 0) {
                null
            } else if (position < localGallery.size) {
                localGallery[position] as VaultMediaItem
            } else {
                null
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            Log.w(
                "GalleryMediaItemAdapter",
                "ArrayIndexOutOfBoundsException at position $position, list size: ${localGallery.size}",
                e,
            )
            null
        } catch (e: IndexOutOfBoundsException) {
            Log.w(
                "GalleryMediaItemAdapter",
                "IndexOutOfBoundsException at position $position, list size: ${localGallery.size}",
                e,
            )
            null
        }
    }

    // On an inconsistent adapter state the list is dropped and the notification retried once.
    fun safeNotifyDataSetChanged() {
        try {
            notifyDataSetChanged()
        } catch (e: IndexOutOfBoundsException) {
            Log.w("GalleryMediaItemAdapter", "IndexOutOfBoundsException during notifyDataSetChanged, attempting recovery", e)
            releaseGallery()
            try {
                notifyDataSetChanged()
            } catch (recoveryException: Exception) {
                Log.e("GalleryMediaItemAdapter", "Recovery attempt failed", recoveryException)
            }
        } catch (e: IllegalStateException) {
            // Only RecyclerView's "Inconsistency detected" state is recovered; any other
            // IllegalStateException is rethrown to the caller.
            if (e.message?.contains("Inconsistency detected") == true) {
                Log.w("GalleryMediaItemAdapter", "Adapter inconsistency detected, attempting recovery", e)
                // With the query dropped, getItemCount returns 0, so the retried notification
                // shows an empty list.
                releaseGallery()
                try {
                    notifyDataSetChanged()
                } catch (recoveryException: Exception) {
                    Log.e("GalleryMediaItemAdapter", "Recovery attempt failed", recoveryException)
                }
            } else {
                throw e
            }
        }
    }

    fun clearSelection() {
        selectedItems.clear()
        for (viewHolderRef in viewHolders) {
            val mediaItemView = viewHolderRef.get()
            mediaItemView?.checked = false
        }
    }

    fun selectRange(start: VaultMediaItem, end: VaultMediaItem) {
        // Indices are ordered before the loop, so arguments at positions 7 and 3 select positions
        // 3 to 7 inclusive.
        val startIndex: Int = gallery!!.indexOf(start)
        val endIndex: Int = gallery!!.indexOf(end)
        val first: Int = Math.min(startIndex, endIndex)
        val last: Int = Math.max(startIndex, endIndex)
        for (i in first..last) {
            val item: VaultMediaItem = gallery!![i]
            // Removing before adding keeps one entry per item and moves an already selected item
            // to the end of the list.
            selectedItems.remove(item)
            selectedItems.add(item)
        }
        updateCheckedStates()
    }

    fun setGalleryList(galleryList: ItemQuery) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the whole call is re-posted to the main looper, and nothing
            // changes until it runs.
            mainHandler.post { setGalleryList(galleryList) }
            return
        }
        try {
            // The swap is done under the adapter lock, so the old observer is gone before the new
            // query can report changes.
            synchronized(this) {
                gallery?.unregisterObserver(listObserver)
                gallery = galleryList
                galleryList.registerObserver(listObserver)
            }
            // Notifications have to run on the main thread.
            val currentThread = Thread.currentThread()
            val mainThread = mainHandler.getLooper().getThread()
            if (currentThread != mainThread) {
                mainHandler.post { safeNotifyDataSetChanged() }
            } else {
                safeNotifyDataSetChanged()
            }
        } catch (e: Exception) {
            // On failure, the adapter drops whatever was attached, then retries attaching the same
            // query once.
            Log.w("GalleryMediaItemAdapter", "Error setting data, attempting recovery", e)
            releaseGallery()
            try {
                synchronized(this) {
                    gallery = galleryList
                    galleryList.registerObserver(listObserver)
                }
                val currentThread = Thread.currentThread()
                val mainThread = mainHandler.getLooper().getThread()
                if (currentThread != mainThread) {
                    mainHandler.post { safeNotifyDataSetChanged() }
                } else {
                    safeNotifyDataSetChanged()
                }
            } catch (recoveryException: Exception) {
                Log.e("GalleryMediaItemAdapter", "Recovery attempt failed", recoveryException)
            }
        }
    }

    fun toggleSelection(item: VaultMediaItem) {
        // remove returns true only when the item was selected, so one call either deselects it or
        // selects it.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item)
        }
        updateCheckedStates()
    }

    /**
     * Selection changes made from outside are pushed to the views without notifying the
     * RecyclerView.
     */
    fun notifySelectionChanged() = updateCheckedStates()

    fun updateCheckedStates() {
        for (viewHolderRef in viewHolders) {
            val mediaItemView = viewHolderRef.get()
            if (mediaItemView != null) {
                val item = mediaItemView.item
                // A view whose item is no longer in the selection is unchecked, so one pass both
                // checks and unchecks.
                mediaItemView.checked = selectedItems.contains(item)
            }
        }
    }
}
