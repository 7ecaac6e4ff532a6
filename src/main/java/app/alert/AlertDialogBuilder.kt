package app.alert

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * AlertDialog.Builder whose params take the icon as a field, as the builder's own parameters do.
 */
class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context) {
    val params = Params()

    inner class Params {
        var iconId: Int = 0
            set(value) {
                field = value
                setIcon(value)
            }
    }
}
