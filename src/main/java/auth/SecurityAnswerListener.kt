package auth

import android.content.DialogInterface
import security.SecurityAnswerChecker

class SecurityAnswerListener(private val checker: SecurityAnswerChecker) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        checker.onDismissed()
    }
}
