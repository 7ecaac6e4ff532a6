/*
 * Callback whose type picks a login step. Type 0 queues a sync on the activity's syncAdapter, and
 * type 1 reports login success. Type 2 shows a prompt that later runs type 3, but only when the
 * use_fingerprint setting is on and the helper reports it is available. Any other type calls
 * finishLogin(0), and every call returns Unit.
 */
package app.login.actions

import biometric.BiometricHelper as LazyFactory
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.login.LoginActivity
import kotlin.Unit as Completion

class LoginAction(val activity: LoginActivity, val type: Int) : () -> Any {

    override fun invoke(): Any {
        when (type) {
            0 -> {
                val adapter = activity.syncAdapter
                adapter.queueSync(App.context)
            }

            1 -> activity.onLoginSuccess()

            2 -> {
                val fingerprint = (activity.settings as AppSettings).readBoolean("use_fingerprint", false)
                if (fingerprint && LazyFactory.isAvailable(activity)) {
                    LazyFactory.showPrompt(activity, LoginAction(activity, 3))
                }
            }

            else -> activity.finishLogin(0)
        }
        return Completion
    }
}
