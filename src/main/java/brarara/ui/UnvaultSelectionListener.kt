/*
 * Unvaults the already expanded items to the chosen mount. It queues a high-priority BoundTask
 * carrying the mount and the items, and clears the selection right after queuing.
 */
package brarara.ui

import androidx.fragment.app.FragmentManager
import app.tasks.BoundTask
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.storage.unvaultmountselect.UnvaultMountSelectedListener
import java.io.File

class UnvaultSelectionListener(
    val viewModel: BraraRaViewModel,
    val items: ArrayList<*>,
    fragmentManager: FragmentManager?
) : UnvaultMountSelectedListener(fragmentManager) {

    override fun onMountSelected(mount: File) {
        BackgroundTasks.addHigherPriorityTask(task = BoundTask(24, mount, items))
        viewModel.clearSelection()
    }
}
