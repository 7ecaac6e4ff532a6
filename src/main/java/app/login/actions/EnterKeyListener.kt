/*
 * Runs submitAction when Enter is pressed down in a dialog and consumes that event. Other keys,
 * and the Enter release, pass through unhandled.
 */
package app.login.actions

import android.content.DialogInterface
import android.view.KeyEvent
import app.dispatch5.DispatchAction

class EnterKeyListener(val submitAction: DispatchAction) : DialogInterface.OnKeyListener {

    override fun onKey(d: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            submitAction.perform()
            return true
        }
        return false
    }
}
