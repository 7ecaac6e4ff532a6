/*
 * Extends the platform MediaController so that a caller-supplied stepper overlay appears and
 * disappears together with the playback controls.
 */
package com.brivinor.lightspeed

import android.content.Context
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout

class CustomMediaController(
        context: Context?,
        var stepperOverlay: RelativeLayout
) : MediaController(context) {
    override fun show() {
        stepperOverlay.visibility = View.VISIBLE
        super.show()
    }

    override fun hide() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        stepperOverlay.visibility = View.GONE
        super.hide()
    }
    companion object {
        private const val TAG = "Vaulty-CustomMediaContoller"
    }
}
