package app.dialog

import Bb.b_2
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
import i.l_2
import i.m_2
import i.n_2
import java.io.File

/**
 * Lists candidate storage locations. Subclasses decide what happens in onFileChosen.
 */
abstract class FileListDialog(
    val hostActivity: n_2,
    val files: ArrayList<File>,
    val sizeLimit: Long,
) : l_2(hostActivity), AdapterView.OnItemClickListener {
    var dialog: m_2? = null
    val lv: ListView
    val settingsLazy =
        b_2.n(ServiceProvider(2))
    val getStorageLazy =
        b_2.n(ServiceProvider(3))

    init {
        this.i(R.string.choose_file_location)
        // Called during init, so an override runs before the subclass's own fields are
        // initialized.
        this.lv = this.createListView(hostActivity)
    }

    /**
     * Every call replaces the stored dialog and re-wires the list view and dismiss action.
     */
    override fun create(): m_2 {
        this.dialog = super.create()
        lv.onItemClickListener = this
        this.dialog!!.H0.g = lv
        this.dialog!!.H0.h_3 = 0
        this.dialog!!.H0.i = false
        this.dialog!!.setOnDismissListener(DismissAction(2, this))
        return this.dialog!!
    }

    private val storage: StorageProvider
        /**
         * Resolved lazily on first access, not at construction.
         */
        private get() = (getStorageLazy.value as StorageProvider)

    val settings: VaultLocation
        get() = (settingsLazy.value as VaultLocation)

    open fun createListView(activity: n_2): ListView {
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
        // Each row carries its File as the view tag.
        val file = view.tag as File
        val radioButton =
            (view as ViewGroup).getChildAt(0) as ViewGroup
        val checkBox = radioButton.getChildAt(0) as RadioButton
        // Clicking the location that is already selected does nothing.
        if (checkBox.isChecked) {
            return
        }
        val size: Long = (this.storage as DeviceStorage).availableBytes(file)
        // Emulators skip the space check
        if (size <= this.sizeLimit && (!Build.HARDWARE.contains("goldfish") && !Build.HARDWARE.contains("ranchu"))) {
            val dialog = l_2(hostActivity)
            dialog.i(R.string.file_too_large)
            dialog.c(R.string.file_too_large_body)
            // A null listener means Close only shuts this message.
            dialog.setNegativeButton(R.string.close, null)
            dialog.j()
            return
        } else {
            // The user must confirm before the chosen file is passed on with mode 4.
            val confirm = l_2(hostActivity)
            confirm.i(R.string.setup_location_confirm)
            confirm.c(R.string.setup_location_confirm_body)
            confirm
                .setPositiveButton(R.string.yes, SettingsDialogClickListener(4, file, this))
                .setNegativeButton(
                    R.string.no,
                    null,
                ).j()
        }
    }

    abstract fun onFileChosen()
}
