package actions

import android.content.DialogInterface
import security.SecurityAnswerChecker

/**
 * Button handler of the login dialogs, selected by [kind]: 11 checks the security answer.
 */
class DialogClickAction(private val kind: Int, private val target: Any) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            11 -> (target as SecurityAnswerChecker).check()
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
