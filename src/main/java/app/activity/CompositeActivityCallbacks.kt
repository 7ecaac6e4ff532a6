/*
 * Fans activity lifecycle events out to an ordered set of listeners and tracks which host activity
 * is currently resumed. Created, resumed and paused events are forwarded in set order, and a
 * paused activity that is finishing also triggers pre-destroy on every listener.
 */
package app.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity as HostActivity

class CompositeActivityCallbacks : ActivityLifecycleListener, LifecycleObserver {

    /**
     * Must be assigned before the first lifecycle event arrives, otherwise reading it throws.
     */
    lateinit var callbacks: LinkedHashSet<ActivityLifecycleListener>

    // The currently resumed host activity; cleared again when that activity pauses.
    var resumedActivity: HostActivity? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        for (callback in callbacks) {
            callback.onActivityCreated(activity, savedInstanceState)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared before the listeners run, so they see no resumed activity while handling the
        // pause.
        if (activity is HostActivity && resumedActivity == activity) {
            resumedActivity = null
        }
        for (callback in callbacks) {
            callback.onActivityPaused(activity)
        }
        if (activity.isFinishing) {
            for (callback in callbacks) {
                callback.onActivityPreDestroyed(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is HostActivity) {
            resumedActivity = activity
        }
        for (callback in callbacks) {
            callback.onActivityResumed(activity)
        }
    }

    companion object {
        /**
         * Copies into a LinkedHashSet and keeps the source set's iteration order.
         */
        fun Set<ActivityLifecycleListener>.toLinkedHashSet(): LinkedHashSet<ActivityLifecycleListener> {
            val result = LinkedHashSet<ActivityLifecycleListener>();
            for (element in this) {
                result.add(element)
            }
            return result
        }
    }

}
