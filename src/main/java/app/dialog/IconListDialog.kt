/*
 * Holds an icon list's adapter, activity and binding. On cancel it asks the activity to dismiss
 * managed dialog 10, and on dismiss it does nothing.
 */
package app.dialog

import android.content.DialogInterface
import app.multi.MultiTypeHolder
import androidx.appcompat.app.AppCompatActivity

class IconListDialog : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    var adapter: IconListAdapter? = null
    var context: AppCompatActivity? = null
    var binding: MultiTypeHolder? = null

    override fun onDismiss(dialog: DialogInterface) {}

    override fun onCancel(dialog: DialogInterface) {
        try {
            // Any exception is swallowed, including the one thrown when no dialog with that id was
            // shown.
            this.context?.dismissDialog(10)
        } catch (ignored: Exception) {
        }
    }

    companion object
}
