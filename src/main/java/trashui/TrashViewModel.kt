package trashui

import android.database.DataSetObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media3.ItemQuery
import app.media3.MediaManager
import app.media3.MediaQuery
import vault.VaultId

/**
 * The trashed items of the vault the trash screen shows. Setting currentVault opens that vault's
 * trash; items then receives the list again every time its content changes.
 */
class TrashViewModel : ViewModel() {
    val currentVault: MutableLiveData<VaultId> = MutableLiveData()

    private val trashItems: MutableLiveData<ItemQuery> = MutableLiveData()

    val items: LiveData<ItemQuery>
        get() = trashItems

    private var query: ItemQuery? = null

    private val listObserver = object : DataSetObserver() {
        override fun onChanged() {
            query?.let { trashItems.postValue(it) }
        }
    }

    private val vaultObserver = androidx.lifecycle.Observer<VaultId> { vault -> open(vault.value) }

    init {
        currentVault.observeForever(vaultObserver)
    }

    private fun open(vaultId: Int) {
        query?.unregisterObserver(listObserver)
        val mediaQuery = MediaQuery(vaultId)
        // Only items moved to the trash whose file is still there (not deleted for good).
        mediaQuery.trashed = true
        mediaQuery.hidden = false
        val list = MediaManager.queryMedia(mediaQuery)
        query = list
        list.registerObserver(listObserver)
        trashItems.value = list
    }

    override fun onCleared() {
        currentVault.removeObserver(vaultObserver)
        query?.unregisterObserver(listObserver)
        query = null
    }
}
