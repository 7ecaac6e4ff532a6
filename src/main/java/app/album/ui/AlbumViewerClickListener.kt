/*
 * Handles clicks for the album viewer's selection actions, with the action fixed by kind. Kind 0
 * moves the selection to a chosen folder. Kind 1 selects every gallery item and kind 2 clears the
 * selection. Kind 3 shares the selection, and any other value renames a single item. The move,
 * share and rename actions run only when checkHasItems returns true.
 */
package app.album.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ShareHost
import app.fileops.FileUtils
import app.rating.RatingPromptRunnable
import com.brivinor.R
import com.brivinor.album.AlbumViewerFragment

class AlbumViewerClickListener(private val fragment: AlbumViewerFragment, private val kind: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(kind){
            0 -> {
                if (fragment.checkHasItems()) {
                    // The selection is copied before finishSelection runs, so later changes to the
                    // adapter's list do not reach the move.
                    val selected = ArrayList(fragment.adapter.selectedItems)
                    fragment.finishSelection()
                    val item = fragment.adapter.getItem(0)!!
                    // The parent is null when sortLabel equals the string fragment.o returns for
                    // R.string.unhide. Otherwise it is the parent of the first adapter item's
                    // original file.
                    val parent = if(fragment.sortLabel == fragment.o(R.string.unhide)) null
                        else item.originalFile!!.parent

                    ShareHost.databaseWorker.selectFolderAndMove(fragment.activity as AppCompatActivity?, parent, selected, RatingPromptRunnable(fragment.activity as AppCompatActivity?, 1))
                }
            }
            1 -> {
                val adapter = fragment.adapter
                val selected = adapter.selectedItems
                // The selection list is refilled in place with every gallery item, then the
                // adapter is notified.
                selected.clear()
                selected.addAll(adapter.gallery!!)
                adapter.notifySelectionChanged()
                fragment.updateSelectAllState()
            }
            2 -> {
                fragment.adapter.clearSelection()
                fragment.updateSelectAllState()
            }
            3 -> {
                if(fragment.checkHasItems()){
                    val selected = fragment.adapter.selectedItems
                    // The share gets its own copy of the selection, taken before finishSelection
                    // runs.
                    ShareHost.databaseWorker.share(fragment.activity as AppCompatActivity, ArrayList(selected))
                    fragment.finishSelection()
                }
            }
            else -> {
                if(fragment.checkHasItems()){
                    val selected = fragment.adapter.selectedItems
                    // With one selected item, the rename dialog opens and AlbumViewerActions kind
                    // 2 finishes selection afterwards. With more than one, a hint toast is shown
                    // instead.
                    if (selected.size == 1) {
                        FileUtils.showRenameDialog(fragment.activity, selected[0], AlbumViewerActions(fragment, 2))
                    } else if (selected.size > 1) {
                        Toast.makeText(fragment.activity, R.string.rename_single_hint, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
