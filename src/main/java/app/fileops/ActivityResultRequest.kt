/*
 * Starts an activity for a result and registers itself on the BaseActivity so the reply comes back
 * to it. The Android request code is the request type's ordinal, while the constructor's
 * requestCode only picks the branch in onResult.
 */
package app.fileops

import android.content.Intent
import app.activityresult.ActivityRequestType
import app.activityresult.ActivityResultListener
import app.base.BaseActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ActivityResultRequest(activity: BaseActivity, intent: Intent, type: ActivityRequestType, private val requestCode: Int) : ActivityResultListener() {

    init {
        val reqCode = type.ordinal
        // Registered before startActivityForResult so the listener is already present when the
        // result is delivered.
        activity.activityResultListeners.put(reqCode, this)
        // Registering from an activity that is not resumed still goes ahead; it is only reported
        // to Crashlytics as a non-fatal exception.
        if (!activity.resumed.get()) {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("ActivityResultListener should never be registered to an background activity"))
        }
        activity.startActivityForResult(intent, reqCode)
    }

    override fun onResult(activity: BaseActivity, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> StorageAccessUtils.onResult(activity, resultCode, data)
            else -> StorageAccessUtils.onResult(activity, resultCode, data)
        }
    }
}
