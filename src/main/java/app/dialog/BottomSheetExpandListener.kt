/*
 * When the dialog shows, this finds the fragment's bottom sheet view, takes the
 * BottomSheetBehavior of its parent and sets it to the expanded state.
 */
package app.dialog

import android.content.DialogInterface
import android.view.View
import android.view.ViewParent
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetExpandListener(
    val fragment: app.dialog.ExpandedBottomSheetFragment,
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // If the sheet or its parent is missing, it returns without changing anything.
        val bottomSheet = fragment.k1 ?: return
        val parentView: ViewParent = bottomSheet.parent ?: return
        val behavior = BottomSheetBehavior.from(parentView as View)
        behavior.l1 = true
        behavior.I(BottomSheetBehavior.STATE_EXPANDED)
    }
}
