/*
 * Builds the alert dialog that greets beta users, with three buttons. The neutral and positive
 * buttons share DialogButtonListener and are told apart by mode, while the negative one goes to
 * DialogDismissListener with code 5. The analytics dispatcher is kept public so the button
 * listeners can log clicks through the dialog they hold.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import app.events.EventDispatcher
import app.hilt.fragments.DialogDismissListener
import com.brivinor.lightspeed.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class BetaWelcomeDialog(
    context: AppCompatActivity,
    @JvmField
    val analytics: EventDispatcher,
) : AlertDialog(context, 0) {
    companion object {}

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_beta_welcome, null)

        val leaveBetaText: String = context.getString(R.string.leave_beta)
        // Mode 1 takes the non-zero path in DialogButtonListener, which logs leave_beta and opens
        // the store page.
        val leaveBetaHandler = DialogButtonListener(this, context, 1)
        this.setButton(DialogInterface.BUTTON_NEUTRAL, leaveBetaText, leaveBetaHandler)

        val keepBetaText: String? = context.getString(R.string.keep_beta)
        val keepBetaHandler = DialogDismissListener(5, this)
        this.setButton(DialogInterface.BUTTON_NEGATIVE, keepBetaText, keepBetaHandler)

        val discordText: String = context.getString(R.string.join_discord)
        // Mode 0 logs join_discord, opens the beta Discord and then dismisses the dialog.
        val discordHandler = DialogButtonListener(this, context, 0)
        this.setButton(DialogInterface.BUTTON_POSITIVE, discordText, discordHandler)

        setView(v)

        // The !! throws if the inflated layout has no view with this id.
        v.findViewById<TextView>(R.id.textView)!!.text =
            context.getString(R.string.beta_welcome_text)
        this.setOnDismissListener(DismissAction(0, this))
    }
}
