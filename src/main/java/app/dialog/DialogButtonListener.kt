/*
 * Handles two buttons of BetaWelcomeDialog, chosen by mode. Mode 0 logs a join_discord click and
 * opens the beta Discord, and every other mode logs leave_beta and opens this app's store page.
 * Both paths then dismiss the dialog only if it is showing and its decor view still has a window
 * token. Any exception from that step is logged instead of thrown. The clicked button index is
 * ignored.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.Window
import app.discord.DiscordLinks
import app.events.EventDispatcher

class DialogButtonListener(
    val dialog: BetaWelcomeDialog,
    val context: Context,
    val mode: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface?,
        i1: Int,
    ) {
        when (mode) {
            0 -> {
                EventDispatcher.dispatchEvent(dialog.analytics, "beta_dialog", "click", "join_discord")
                // The cast throws if the context is not an Activity, and because it comes before
                // the try block, that error is not caught.
                DiscordLinks.openBetaDiscord(context as Activity)
                // Only dismiss while the dialog is still attached to a window
                try {
                    if (dialog.isShowing) {
                        val window: Window? = dialog.window
                        val decorView: View? = window?.decorView
                        val binder: IBinder? = decorView?.windowToken
                        // A null window token means the window is already detached, so the dialog
                        // is left alone rather than dismissed.
                        if (binder != null) {
                            dialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                }
            }
            else -> {
                EventDispatcher.dispatchEvent(dialog.analytics, "beta_dialog", "click", "leave_beta")
                val gmsLink =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.packageName),
                    )
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                gmsLink.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(gmsLink)
                // Only dismiss while the dialog is still attached to a window
                try {
                    if (dialog.isShowing) {
                        val window: Window? = dialog.window
                        val decorView: View? = window?.decorView
                        val binder: IBinder? = decorView?.windowToken
                        if (binder != null) {
                            dialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    Log.w("SafeDialogUtils", "Failed to dismiss AlertDialog safely", e)
                }
            }
        }
    }
}
