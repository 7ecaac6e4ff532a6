/*
 * Callback given to processSelection, which receives the expanded media and the folder rows. Index
 * 0 posts a UiTask with both lists to the UI thread. Any other index opens the unvault mount
 * picker for the media, with a fragment manager that is null when no vault activity is held.
 */
package brarara.ui

import app.ui.UiTask
import com.brivinor.lightspeed.App
import com.brivinor.main.MainActivity

class FolderLoadLambda(
    val viewModel: BraraRaViewModel,
    val index: Int
) : (ArrayList<*>, ArrayList<*>) -> Unit {

    override fun invoke(media: ArrayList<*>, folders: ArrayList<*>) {
        when (index) {
            0 -> App.runOnUIThread(UiTask(media, viewModel, folders, 9))
            else -> {
                val fragmentManager = MainActivity.vaultActivity?.get()?.supportFragmentManager
                UnvaultSelectionListener(viewModel, media, fragmentManager)
            }
        }
    }
}
