/*
 * Gives the Android activity lifecycle callbacks empty default bodies for destroy, pre-destroy,
 * stop, save-state and start, so implementors need only override created, resumed and paused.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Default no-op implementations for the callbacks that implementors may skip
interface ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

    override fun onActivityPreDestroyed(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }
}
