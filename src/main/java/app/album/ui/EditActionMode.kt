/*
 * Drives the contextual action bar for selecting items in an AlbumViewerFragment, working on the
 * fragment's adapter selection. onCreateActionMode inflates the menu, and when showHide is true it
 * retitles and re-icons one item. onActionItemClicked routes by item id to delete, hide or unhide,
 * select all or select none, and each branch logs an analytics event. The menu is cached in
 * onCreateActionMode and onPrepareActionMode, so those must run before any select-all or
 * select-none click, which dereference it with !!. onDestroyActionMode hands control back to the
 * fragment by ending selection mode.
 */
package app.album.ui

import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import app.actioncenter.ServiceProvider
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import com.brivinor.album.AlbumViewerFragment
import app.ShareHost
import com.brivinor.di.settings.AppSettings
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

class EditActionMode(
    val fragment: AlbumViewerFragment,
    val showHide: Boolean,
) : ActionMode.Callback {

    /**
     * The provider is resolved on first access to the tracker, not when the callback is
     * constructed.
     */
    val trackerLazy = lazy(ServiceProvider<Any?>(7))

    /**
     * The cast runs on every read and throws ClassCastException if the provider yields something
     * that is not an EventDispatcher.
     */
    val tracker: EventDispatcher
        get() = trackerLazy.value as EventDispatcher

    /**
     * Null until the action mode creates or prepares its menu; the select-all and select-none
     * branches need it to swap item visibility.
     */
    var menu: Menu? = null

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        this.menu = menu
        val albumFragment = fragment
        val activity = albumFragment.requireActivity()
        val inflater = activity.getMenuInflater()
        val menuRes = 2131689472
        // The return inside the let block exits the whole method, so creation always reports
        // success and logs an "open" event.
        menu.let {
            inflater.inflate(menuRes, menu)
            // The item changed here is the one whose clicks go to the hide or unhide branch below.
            if (showHide) {
                menu.findItem(2131362279)
                    .setTitle(2132018003)
                    .setIcon(2131231063)
            }
            (tracker as AnalyticsEvents).trackEvent(0L, "ActionMode", "menu", "open")
            return true
        }
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        val albumFragment = fragment
        when (item.itemId) {
            2131362075 -> {
                // Without items, a toast is shown and false is returned, so the click is reported
                // as not handled.
                if (albumFragment.checkHasItems()) {
                    val selected = albumFragment.adapter.selectedItems
                    if (selected.isNotEmpty()) {
                        // The vault flag of the first selected item is applied to the whole batch,
                        // and the worker gets a new ArrayList rather than the adapter's live
                        // selection list.
                        ShareHost.databaseWorker.deleteMultiple(albumFragment.requireActivity(), selected[0].isInVault, ArrayList(selected))
                        albumFragment.finishSelection()
                    }
                    (tracker as AnalyticsEvents)
                        .logEvent("ActionMode", "click", "delete")
                    return true
                }
                Toast.makeText(albumFragment.activity, 2132017738, 0).show()
                return false
            }

            2131362279 -> {
                if (albumFragment.checkHasItems()) {
                    // The hide-or-unhide choice comes from the item at adapter position 0, not
                    // from the first selected item.
                    val selectedItem = albumFragment.adapter.getItem(0)
                    val weakReference = WeakReference(albumFragment.activity as AppCompatActivity?)
                    val selected = albumFragment.adapter.selectedItems
                    if (selectedItem != null && selectedItem.isInVault) {
                        val fm = albumFragment.parentFragmentManager
                        // Selection is not finished on this path, unlike the hide path below.
                        UnhideMountCallback(weakReference, selected, albumFragment, fm)
                    } else {
                        ShareHost.databaseWorker.hideMultiple(weakReference, selected, (albumFragment.settings as AppSettings).vaultId)
                        albumFragment.finishSelection()
                    }
                    (tracker as AnalyticsEvents)
                        .logEvent("ActionMode", "click", "hide")
                    return true
                }
                Toast.makeText(albumFragment.activity, 2132017738, 0).show()
                return false
            }

            2131362584 -> {
                // The selection is cleared and then refilled from the whole gallery; gallery!!
                // throws if no list is attached.
                val adapter = albumFragment.adapter
                adapter.selectedItems.clear()
                val gallery = adapter.gallery
                adapter.selectedItems.addAll(gallery!!)
                adapter.updateCheckedStates()
                albumFragment.updateSelectAllState()
                // Select-all and select-none visibility are swapped so that only the opposite
                // action is offered next.
                menu!!.findItem(2131362584)
                    .setVisible(false)
                menu!!.findItem(2131362586)
                    .setVisible(true)
                (tracker as AnalyticsEvents)
                    .logEvent("ActionMode", "click", "select all")
                return true
            }

            2131362586 -> {
                // Mirrors the select-all branch: the selection is emptied and the visibility swap
                // is reversed.
                albumFragment.adapter.clearSelection()
                albumFragment.updateSelectAllState()
                menu!!.findItem(2131362584)
                    .setVisible(true)
                menu!!.findItem(2131362586)
                    .setVisible(false)
                (tracker as AnalyticsEvents)
                    .logEvent("ActionMode", "click", "select none")
                return true
            }

            else -> {
                // Unknown ids are left for other handlers by returning false.
                return false
            }
        }
    }

    /**
     * Destroying the mode always ends the fragment's selection mode and logs a "close" event.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        fragment.exitSelectionMode()
        (tracker as AnalyticsEvents).trackEvent(0L, "ActionMode", "menu", "close")
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // Re-caches the menu in case the mode hands over a different instance when it is prepared.
        this.menu = menu
        return true
    }

    companion object
}
