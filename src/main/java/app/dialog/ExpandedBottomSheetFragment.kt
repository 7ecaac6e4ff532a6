package app.dialog

import android.app.Dialog
import android.os.Bundle

/**
 * Expands the bottom sheet fully once its dialog is shown.
 */
open class ExpandedBottomSheetFragment : w7.e_2() {
    /**
     * Final so subclasses cannot replace the dialog and lose the expand listener.
     */
    final override fun e0(savedInstanceState: Bundle?): Dialog {
        val dialog = super.e0(savedInstanceState) as w7.d_2
        // Expanding waits for onShow, when the sheet's views exist.
        dialog.setOnShowListener(BottomSheetExpandListener(this))
        return dialog
    }
}
