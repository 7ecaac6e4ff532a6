/*
 * Unvaults one item to the chosen mount, then clears the browser's selection and both modes.
 * onMountSelected needs a live vault activity, since activity!! throws otherwise. clearSelection
 * runs only after unvault returns.
 */
package brarara.ui

import androidx.fragment.app.FragmentManager
import app.media3.VaultMediaItem
import com.brivinor.data.ItemUnvaulter
import com.brivinor.main.MainActivity
import com.brivinor.storage.unvaultmountselect.UnvaultMountSelectedListener
import java.io.File

class UnvaultItemListener(
    val item: VaultMediaItem,
    val viewModel: BraraRaViewModel,
    fragmentManager: FragmentManager?
) : UnvaultMountSelectedListener(fragmentManager) {

    override fun onMountSelected(mount: File) {
        val activity = MainActivity.vaultActivity?.get()
        val unvaulter = ItemUnvaulter(activity!!, mount, null)
        // ItemUnvaulter takes a list, so the single item is wrapped in one.
        val items = ArrayList<VaultMediaItem>()
        items.add(item)
        unvaulter.unvault(items)
        viewModel.clearSelection()
    }
}
