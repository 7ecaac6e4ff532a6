/*
 * Long-press handler that shows the activity's security question for the pressed view and always
 * consumes the event.
 */
package app.login.actions

import android.view.View
import com.brivinor.login.LoginActivity

class LongClickListener(val activity: LoginActivity) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        LoginActivity.showSecurityQuestion(activity, v)
        return true
    }
}
