package hiddenfiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media3.FileNode
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.MediaType
import brarara.BraraRaEntryPoint
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * The folder shown by the hidden files screen. It starts at the root of the open vault's files
 * that are not photos or videos (their collection is the vault id plus 1000000). A subclass that
 * keeps its own current folder overrides folderItemsView, and this root is then never built.
 */
open class HiddenFilesViewModel : ViewModel() {
    open val folderItemsView: MutableLiveData<FileNode> by lazy { MutableLiveData(createFilesRoot()) }

    private fun createFilesRoot(): FileNode {
        val settings = EntryPointAccessors.fromApplication(App.context, BraraRaEntryPoint::class.java).getSettings()
        val query = MediaQuery(settings.vaultId + 1000000)
        query.type = MediaType.ALL
        // Hidden and visible files alike.
        query.hidden = null
        return MediaManager.createFolder(query)
    }

    /**
     * Moves to the parent folder; false at the root, where nothing changes.
     */
    fun navigateUp(): Boolean {
        val parent = folderItemsView.value?.parent ?: return false
        folderItemsView.value = parent
        return true
    }
}
