/*
 * Holds the vault browser's state: the current FileNode, its rows, and the selected rows with
 * selection and edit modes. navigateTo is the one place that swaps folders. It moves the change
 * listener from the old folder to the new one, reloads the rows and drops the selection, so
 * callers should use it rather than set _currentFolder directly. handleBackPress unwinds edit
 * mode, then selection mode, then the folder hierarchy. processSelection expands the selected rows
 * into media items and hands them to a callback on a realtime background task.
 */
package brarara.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.IndexedCallback
import app.di.Injector
import app.fileops.FileOps
import app.media3.FileNode
import app.media3.MediaManager
import app.media3.MediaQuery
import app.media3.MediaType
import app.media3.TreeRow
import app.media3.VaultMediaItem
import app.tasks.BoundTask
import norrovik.ForegroundTask
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.helpers.BackgroundTasks
import hiddenfiles.HiddenFilesViewModel

open class BraraRaViewModel : HiddenFilesViewModel(), LoginMode, HideState {
    /**
     * Resolved on first access; every reader casts it to AppSettingsImpl to read vaultId.
     */
    val settings: Lazy<Any> = lazy(Injector(17))
    val _currentFolder: MutableLiveData<FileNode>
    val currentFolder: MutableLiveData<FileNode>
    val _rows: MutableLiveData<ArrayList<TreeRow>>
    val rows: MutableLiveData<ArrayList<TreeRow>>
    /**
     * Rows picked in the current folder; emptied on navigation, on leaving either mode and by
     * clearSelection.
     */
    val selection: SnapshotStateList<TreeRow>
    val selectionMode: MutableState<Boolean>
    val editMode: MutableState<Boolean>

    init {
        // Calling lazy(...).value runs ViewModelActionLambda index 0, which is createRootFolder,
        // at once. The root must exist before the LiveData fields, because they start from it.
        val root = lazy(ViewModelActionLambda(this, 0)).value as FileNode
        _currentFolder = MutableLiveData(root)
        currentFolder = _currentFolder
        _rows = MutableLiveData(currentFolder.value!!.rows())
        rows = _rows
        selection = SnapshotStateList()
        // Needs selection to exist already, since navigateTo clears it. It builds a second root
        // through createRootFolder and gives that one the BoundTask listener. The root from the
        // first line only receives IndexedCallback(4) when navigateTo detaches it.
        navigateTo(createRootFolder())
        selectionMode = mutableStateOf(false)
        editMode = mutableStateOf(false)
    }

    override val folderItemsView: MutableLiveData<FileNode>
        get() = currentFolder

    /**
     * Returns true when the press was consumed. Edit mode is handled first: with both modes on,
     * one press clears editMode and the selection and leaves selectionMode on for the next press.
     * Returns false when there is no current folder or it has no parent.
     */
    fun handleBackPress(): Boolean {
        if (editMode.value) {
            editMode.value = false
            selection.clear()
            return true
        }
        if (selectionMode.value) {
            selectionMode.value = false
            selection.clear()
            return true
        }
        val current = currentFolder.value
        if (current != null) {
            val parent = current.parent
            if (parent != null) {
                navigateTo(parent)
                return true
            }
        }
        return false
    }

    open fun createRootFolder(): FileNode {
        // The query id is the vault id plus 1000000, the same offset ItemActionLambda passes to
        // VaultItemProcessor. For example, vaultId 5 queries 1000005.
        val query = MediaQuery((settings.value as AppSettingsImpl).vaultId + 1000000)
        query.type = MediaType.ALL
        return MediaManager.loadFolder(query)
    }

    fun navigateTo(folder: FileNode) {
        val current = currentFolder.value
        if (current != null) {
            // Replaces the BoundTask listener the outgoing folder received when it was entered.
            current.listener = IndexedCallback(4)
        }
        _currentFolder.value = folder
        folder.listener = BoundTask(23, this, folder)
        _rows.value = folder.rows()
        // Selected rows belong to the previous folder, so they are dropped on every navigation.
        selection.clear()
    }

    fun processSelection(callback: (ArrayList<*>, ArrayList<*>) -> Unit) {
        val items = ArrayList<VaultMediaItem>()
        // Folder rows are also kept as-is, so the callback gets the flattened items and the
        // folders themselves.
        val folders = ArrayList(selection.filter { it.isFolder })
        for (row in selection) {
            if (row.isFolder) {
                // A folder row contributes every item of its subfolder. Folder rows need a
                // non-null subfolder and file rows a non-null item, or the !! throws.
                items.addAll(row.subfolder!!.allItems())
                continue
            }
            items.add(row.item!!)
        }
        // ForegroundTask receives the items, the callback, the folder rows and this view model,
        // and is queued at realtime priority.
        BackgroundTasks.addREALTIMEPriorityTask(task = ForegroundTask(3, items, callback, folders, this))
    }

    fun clearSelection() {
        editMode.value = false
        selection.clear()
        selectionMode.value = false
    }

    companion object {
        @JvmStatic
        fun restoreFiles(files: ArrayList<TreeRow>) {
            // A row with a null folder throws inside the try, so it is logged like any other
            // failure.
            for (row in files) {
                try {
                    FileOps.update(row.folder!!.id, 0L)
                } catch (e: Exception) {
                    // A failing folder must not stop the remaining ones
                    Log.w("BraraRaViewModel", "Could not restore row", e)
                }
            }
        }
    }
}
