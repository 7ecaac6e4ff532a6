/*
 * A single row for one storage root, showing its name, its free and total space in GiB, and a
 * radio button that is checked when the vault location lies under that root. StorageAdapter
 * supplies storage and itself before calling setFile. The view's tag records the bound file so the
 * same file is not rebound.
 */
package app.storage.ui

import android.content.Context
import android.os.StatFs
import android.widget.Checkable
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivinor.R
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import java.text.DecimalFormat

class StorageItemView : RelativeLayout, Checkable, GeneratedComponentManager<Any> {
    /**
     * Set by StorageAdapter so storage is assigned only once per view.
     */
    var injected = false
    @JvmField
    var checked = false

    lateinit var storage: StorageProvider

    var _componentManager: ViewComponentManager? = null

    override fun generatedComponent(): Any {
        if (_componentManager == null) {
            _componentManager = ViewComponentManager(this, false)
        }
        return _componentManager!!.generatedComponent()
    }

    lateinit var adapter: StorageAdapter


    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        checked = !checked
    }

    /**
     * Keeps the radio button and the checked field in step. toggle flips only the field.
     */
    override fun setChecked(checked: Boolean) {
        findViewById<RadioButton>(R.id.radio_button).isChecked = checked
        this.checked = checked
    }

    fun setFile(file: File) {
        if (file == tag) return

        val gph = File(file, "Documents/Vaulty")
        // Checked when mountPath equals this root plus Documents/Vaulty, with "/mnt" removed from
        // both sides. For example, root /mnt/sdcard compares as /sdcard/Documents/Vaulty.
        setChecked(adapter.mountPath.replace("/mnt", "") == gph.toString().replace("/mnt", ""))

        tag = file

        findViewById<TextView>(R.id.name).text = (storage as DeviceStorage).getStorageName(file, context)

        // Shifting right by 20 turns bytes into MiB, so 5368709120 bytes become 5120.
        val availableSpace = (storage as DeviceStorage).getAvailableSpace(file) shr 20

        // Stat the nearest existing ancestor of the path; -1 when that fails
        val totalSpace = run {
            try {
                var fileToStat: File? = file
                // If no ancestor exists, the loop ends at null and the !! throws. The catch turns
                // that into -1.
                while (fileToStat != null && !fileToStat.exists()) {
                    fileToStat = fileToStat.parentFile
                }
                val st = StatFs(fileToStat!!.absolutePath)
                st.restat(fileToStat.absolutePath)
                st.totalBytes
            } catch (e: Exception) {
                -1L
            }
        }

        // Dividing MiB by 1024 gives GiB with one decimal, so 5120 prints as 5.0. The # integer
        // digits drop a leading zero, so 512 prints as .5.
        val fmt = DecimalFormat("######.0")
        findViewById<TextView>(R.id.free_space).text = String.format("%s ", fmt.format(availableSpace / 1024.toDouble()))
        findViewById<TextView>(R.id.total_space).text = String.format("%s ", fmt.format((totalSpace shr 20) / 1024.toDouble()))
    }

    constructor(context: Context) : super(context)
}
