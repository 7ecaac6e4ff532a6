/*
 * Builder for a dialog that lists storage locations and lets the user pick one that must hold more
 * than sizeLimit bytes. The dialog has to be built through create(), which attaches the list view
 * and sets this class as its click listener. onItemClick then checks the free space at the chosen
 * location and shows either a too-large notice or a confirmation. Subclasses supply onFileChosen
 * and may override createListView, which runs from init before any subclass fields are set.
 */
package app.dialog

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RadioButton
import app.hilt.fragments.SettingsDialogClickListener
import app.providers.ServiceProvider
import app.storage.ui.StorageAdapter
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File

abstract class FileListDialog(
    val hostActivity: AppCompatActivity,
    val files: ArrayList<File>,
    val sizeLimit: Long,
) : AlertDialog.Builder(hostActivity), AdapterView.OnItemClickListener {
    /**
     * Null until create() runs; after that it holds the last dialog built.
     */
    var dialog: AlertDialog? = null
    val lv: ListView
    /**
     * ServiceProvider codes 2 and 3 pick what each lazy yields, and the values are cast to
     * VaultLocation and StorageProvider on each read.
     */
    val settingsLazy =
        lazy(ServiceProvider(2))
    val getStorageLazy =
        lazy(ServiceProvider(3))

    init {
        this.setTitle(R.string.choose_file_location)
        this.lv = this.createListView(hostActivity)
    }

    override fun create(): AlertDialog {
        this.dialog = super.create()
        lv.onItemClickListener = this
        this.dialog!!.setView(lv)
        this.dialog!!.setOnDismissListener(DismissAction(2, this))
        return this.dialog!!
    }

    private val storage: StorageProvider
        private get() = (getStorageLazy.value as StorageProvider)

    val settings: VaultLocation
        get() = (settingsLazy.value as VaultLocation)

    open fun createListView(activity: AppCompatActivity): ListView {
        val listView = ListView(activity)
        listView.setAdapter(StorageAdapter(activity, files))
        return listView
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long,
    ) {
        // Each row's tag must be its File, and its first child must be a group whose first child
        // is the RadioButton; any other row layout throws here.
        val file = view.tag as File
        val radioButton =
            (view as ViewGroup).getChildAt(0) as ViewGroup
        val checkBox = radioButton.getChildAt(0) as RadioButton
        // Tapping the row that is already checked does nothing.
        if (checkBox.isChecked) {
            return
        }
        // The cast requires the storage service to be a DeviceStorage.
        val size: Long = (this.storage as DeviceStorage).availableBytes(file)
        // Emulators skip the space check
        if (size <= this.sizeLimit && (!Build.HARDWARE.contains("goldfish") && !Build.HARDWARE.contains("ranchu"))) {
            val dialog = AlertDialog.Builder(hostActivity)
            dialog.setTitle(R.string.file_too_large)
            dialog.setMessage(R.string.file_too_large_body)
            dialog.setNegativeButton(R.string.close, null)
            dialog.show()
            return
        } else {
            val confirm = AlertDialog.Builder(hostActivity)
            confirm.setTitle(R.string.setup_location_confirm)
            confirm.setMessage(R.string.setup_location_confirm_body)
            confirm
                .setPositiveButton(R.string.yes, SettingsDialogClickListener(4, file, this))
                .setNegativeButton(
                    R.string.no,
                    null,
                ).show()
        }
    }

    abstract fun onFileChosen()
}
