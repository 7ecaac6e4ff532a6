/*
 * Builds a map from vault id to VaultEntry by merging per-collection counts from a media cursor
 * with the vaults stored in AppSettings, then hands the map to a subclass through onVaultsLoaded.
 * At construction MediaQueries creates the cursor loader with this object as its listener. Each
 * result from that loader replaces the held cursor and calls loadVaults. The entries array is one
 * shared instance, cleared and refilled on every load.
 */
package app.vaultlist

import android.content.Context
import android.database.Cursor
import android.util.SparseArray
import app.dispatch3.ServiceProvider
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.brivinor.data.MediaQueries
import com.brivinor.di.settings.AppSettings

abstract class VaultCursorLoader(context: Context) : Loader.OnLoadCompleteListener<Cursor> {
    /**
     * Resolved on the first loadVaults call, where it is cast to AppSettings.
     */
    private val settingsLazy: Lazy<Any?> = lazy(ServiceProvider(8))
    /**
     * Subclasses that keep this reference see it emptied and refilled on the next load.
     */
    protected val entries: SparseArray<VaultEntry?> = SparseArray<VaultEntry?>()
    /**
     * Null until the first result arrives; loadVaults then skips the counting pass and uses only
     * the settings.
     */
    protected var cursor: Cursor? = null
    protected val cursorLoader: CursorLoader
    fun loadVaults() {
        entries.clear()

        val cur = cursor
        if (cur != null) {
            val vaults = SparseArray<VaultEntry?>()
            // Rewinds the cursor, because the same cursor is walked again on every call.
            cur.moveToFirst()
            while (!cur.isAfterLast) {
                val collection = cur.getInt(cur.getColumnIndex("collection"))
                if (collection >= 0) {
                    // Collections offset by 1000000 hold the file count of the same vault
                    val index = if (collection >= 1000000) collection - 1000000 else collection
                    // The row for collection 5 sets itemCount and the row for 1000005 sets
                    // fileCount on the same entry 5.
                    val entry = vaults.get(index) ?: VaultEntry(index)
                    val count = cur.getInt(cur.getColumnIndex("_count"))
                    if (index == collection) {
                        entry.itemCount = count
                    } else {
                        entry.fileCount = count
                    }
                    vaults.put(index, entry)
                }
                cur.moveToNext()
            }

            // Id 0 is dropped, whether its counts came from collection 0 or from 1000000.
            vaults.remove(0)

            entries.clear()
            val n = vaults.size()
            for (i in 0..<n) {
                entries.put(vaults.keyAt(i), vaults.valueAt(i))
            }
        }

        val settings = settingsLazy.value as AppSettings
        // A stored vault with no count rows gets a new entry with zero counts; an existing entry
        // only gets its password replaced.
        val vaults = settings.loadVaults()

        val n2 = vaults.size()
        for (i in 0..<n2) {
            val id = vaults.keyAt(i)
            val entry = entries.get(id)
            if (entry == null) {
                entries.put(id, VaultEntry(id, vaults.get(id) as String))
            } else {
                entry.password = vaults.valueAt(i) as String
                entries.put(entry.id, entry)
            }
        }

        onVaultsLoaded(entries)
    }

    override fun onLoadComplete(loader: Loader<Cursor>, data: Cursor?) {
        val newCursor = data as Cursor?
        if (loader === cursorLoader) {
            // The old cursor is closed only when a different instance arrives.
            if (cursor !== newCursor) cursor?.close()
            cursor = newCursor
            loadVaults()
        }
    }

    abstract fun onVaultsLoaded(vaults: SparseArray<VaultEntry?>)

    init {
        cursorLoader = MediaQueries.createMediaLoader(context, this)
    }
}
