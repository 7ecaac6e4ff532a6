package app.dialog

import android.content.DialogInterface
import app.multi.MultiTypeHolder
import i.n_2

class IconListDialog : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    var adapter: IconListAdapter? = null
    var context: n_2? = null
    var binding: MultiTypeHolder? = null

    /**
     * A plain dismiss without cancel does nothing here.
     */
    override fun onDismiss(dialog: DialogInterface) {}

    /**
     * Cancel also removes managed dialog 10. If it was never shown, the thrown exception is
     * ignored.
     */
    override fun onCancel(dialog: DialogInterface) {
        try {
            this.context?.dismissDialog(10)
        } catch (ignored: Exception) {
        }
    }

    companion object
}
