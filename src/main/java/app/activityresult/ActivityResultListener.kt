package app.activityresult

import android.content.Intent
import app.base.BaseActivity

/**
 * Receives the result of an activity started for a result; BaseActivity forwards each result to
 * the listener registered under its request code.
 */
abstract class ActivityResultListener {
    abstract fun onResult(activity: BaseActivity, resultCode: Int, data: Intent?)
}
