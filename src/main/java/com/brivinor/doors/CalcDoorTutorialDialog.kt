/*
 * Shows a tutorial dialog whose content comes from a layout resource id. Once the dialog is shown,
 * it finds an image view and a text view in it and attaches TutorialClickListener with codes 0 and
 * 1. Both listeners share one ScrollCallback that holds a new DoorTutorialHolder, the activity and
 * the dialog.
 */
package com.brivinor.doors

import android.app.Activity
import android.widget.TextView
import android.widget.ImageView
import app.dispatch4.ScrollCallback
import ui.AlertDialogBuilder
import door.TutorialClickListener

class CalcDoorTutorialDialog {

    companion object {

        fun showDialog(context: Activity) {
            val holder = DoorTutorialHolder()

            val builder = AlertDialogBuilder(context)
            builder.params.customView = null
            builder.params.customViewLayoutId = 2131558460

            val dialog = builder.create()
            dialog.show()

            val callback = ScrollCallback(holder, context, dialog, 8)

            // The custom layout's views can only be found once the dialog is shown
            val tutorialImage = dialog.findViewById<ImageView?>(2131361995)
            // The null checks let a layout without one of these views still show the dialog, just
            // without that click handler.
            if (tutorialImage != null) {
                tutorialImage.setOnClickListener(TutorialClickListener(callback, 0))
            }

            val okButton = dialog.findViewById<TextView?>(2131361996)
            if (okButton != null) {
                okButton.setOnClickListener(TutorialClickListener(callback, 1))
            }
        }
    }
}
