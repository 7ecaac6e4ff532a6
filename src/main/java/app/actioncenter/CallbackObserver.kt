/*
 * Runs one of six refresh paths when the data set changes, picked by type. source is cast to the
 * class that path expects, so a mismatch throws on the first change. Type 0 reloads an
 * ActionCenterAdapter, 1 posts a MediaItemAdapter's notify runnable, 2 refreshes an
 * AlbumsFragment's albums, 5 runs or queues a DispatchingTask for a SafeItemList, and 6 recomputes
 * a MediaFolder and passes the change on. Any other type copies a MediaPagerViewModel's cached
 * list into its UI state.
 */
package app.actioncenter

import android.database.DataSetObserver
import app.album.ui.MediaItemAdapter
import com.brivinor.helpers.BackgroundTasks
import app.media3.MediaFolder
import app.media3.SafeItemList
import app.storage.DispatchingTask
import app.storage2.AlbumAdapter
import com.brivinor.albums.AlbumsFragment
import com.brivinor.lightspeed.App
import com.brivinor.media.pager.MediaPagerViewModel
import requests.ContentCommitRequest

/**
 * Data-set observer whose reaction depends on [type], which also tells what kind of object [source] is.
 */
class CallbackObserver(
    private val type: Int,
    private val source: Any
) : DataSetObserver() {

    override fun onChanged() {
        when (type) {
            0 -> {
                val adapter = source as ActionCenterAdapter
                // The whole list is replaced and notifyDataSetChanged is used, since pages may
                // have been added, removed or reordered.
                val pages = PageRegistry.listVisible(adapter.filter)
                adapter.items = pages
                adapter.notifyDataSetChanged()
                return
            }
            5 -> {
                super.onChanged()
                val list = source as SafeItemList
                val task = DispatchingTask(26, list, list)
                // Off the main thread the task runs right away, otherwise it is queued
                if (!App.isMainThread) {
                    task.invoke()
                } else {
                    BackgroundTasks.addREALTIMEPriorityTask("AlbumLoader", task)
                }
                return
            }
            1 -> {
                super.onChanged()
                val adapter = source as MediaItemAdapter
                // Posting to the adapter's handler lets this callback arrive on any thread while
                // the notify runs on the handler's thread.
                adapter.mainHandler.post(adapter.notifyRunnable)
                return
            }
            6 -> {
                super.onChanged()
                val folder = source as MediaFolder
                // Count and size are refreshed before the folder's own listeners are told, so
                // those listeners read the new values.
                folder.refreshCount()
                folder.refreshSize()
                folder.updateNotifier.notifyChanged()
                return
            }
            2 -> {
                super.onChanged()
                val fragment = source as AlbumsFragment
                // The album adapter is created lazily and only while the fragment has an activity. Without
                // an adapter nothing is refreshed.
                if (fragment.adapter == null && fragment.activity != null) {
                    fragment.adapter = AlbumAdapter(fragment.requireActivity(), ContentCommitRequest(23, fragment))
                }
                val adapter = fragment.adapter
                if (adapter != null) {
                    // The albums are swapped for the view model's current value before the adapter
                    // is notified and the empty state is rechecked.
                    val state = fragment.albumsViewModel.collectionViews.value
                    adapter.albums = state
                    adapter.notifyDataSetChanged()
                    fragment.updateEmptyState()
                }
                return
            }
            else -> {
                val viewModel = source as MediaPagerViewModel
                val newList = viewModel.cachedList
                // The state is updated only when the view model already has a list and a cached
                // list exists; copy replaces mediaList and keeps the rest of the current state.
                if (viewModel.mediaList != null && newList != null) {
                    val flow = viewModel.uiState
                    val current = flow.value
                    val next = current.copy(mediaList = newList)
                    flow.value = next
                }
                return
            }
        }
    }
}
