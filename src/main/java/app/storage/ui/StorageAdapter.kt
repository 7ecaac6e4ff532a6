/*
 * Lists storage roots as selectable rows for choosing where the vault lives. The adapter holds the
 * File list and mountPath. Each row reads mountPath through its adapter reference to decide
 * whether it is the selected root. A new row gets its storage dependency and layout before its
 * file is bound, while a recycled row is only rebound.
 */
package app.storage.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.AppScopedComponent
import androidx.appcompat.app.AppCompatActivity as HostActivity
import java.io.File

class StorageAdapter(host: HostActivity, val files: ArrayList<File>) : ArrayAdapter<Any>(host, 0) {

    /**
     * Evaluated once when the adapter is built. Every "/mnt" occurrence is stripped, so the match
     * in StorageItemView.setFile ignores that prefix.
     */
    val mountPath = (lazy<VaultLocation> { getVaultLocationService() }.value as AppSettings).getVaultLocation().replace("/mnt", "")

    override fun getCount(): Int = files.size

    override fun getItem(position: Int): Any = files[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val file = files[position]

        if (convertView == null) {
            val itemView = StorageItemView(context)
            // Inject the storage dependency from the view's generated component
            if (!itemView.isInEditMode && !itemView.injected) {
                itemView.injected = true
                itemView.storage = ((itemView.generatedComponent() as StorageItemView_GeneratedInjector) as AppScopedComponent)
                    .appComponent.storageProvider.get() as StorageProvider
            }
            // Must come before setFile, which reads adapter.mountPath. Inflating before binding
            // gives setFile the child views it looks up.
            itemView.adapter = this
            LayoutInflater.from(context).inflate(R.layout.vault_list_item_2, itemView)
            itemView.setFile(file)
            return itemView
        } else {
            (convertView as StorageItemView).setFile(file)
            return convertView
        }
    }
}
