/*
 * A list adapter over a map from vault id to VaultEntry, which VaultListUpdater fills. Each row is
 * a VaultItemView: the title comes from the entry's password, the counts come from the entry, and
 * the tag holds the vault id.
 */
package app.vaultlist

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import runnables.DispatchRunnable

class VaultListAdapter(private val context: Context) : BaseAdapter() {
    val entries: SparseArray<VaultEntry?>

    /**
     * The vaults the list shows, by id (the same array as [entries]).
     */
    val vaults: SparseArray<VaultEntry?>
        get() = entries

    var rootView: View? = null

    init {
        entries = SparseArray<VaultEntry?>()
    }

    // Loads the vaults into this adapter
    private val updater = VaultListUpdater(this, context)

    override fun getCount(): Int {
        val count = entries.size()
        // Every call posts a DispatchRunnable with the count. rootView must be set before the list
        // asks for the count, or the !! throws.
        rootView!!.post(DispatchRunnable(this, count, 2))
        return count
    }

    override fun getItem(position: Int): Any {
        // A position indexes the sparse array in ascending key order.
        return entries.valueAt(position).let { it!! }
    }

    override fun getItemId(position: Int): Long {
        // The row id is the vault id rather than the position.
        return entries.keyAt(position).toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // New row views are created only when the list has none to recycle.
        if (convertView == null) {
            convertView = VaultItemView(context)
        }

        val item = convertView as VaultItemView
        val entry = getItem(position) as VaultEntry
        item.title = entry.password
        item.setItemsInVault(entry.itemCount)
        item.setFilesInVault(entry.fileCount)
        item.tag = entry.id
        return item
    }
}
