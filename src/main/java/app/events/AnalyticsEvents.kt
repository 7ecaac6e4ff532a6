package app.events

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics: events, user properties and screens go to Firebase Analytics (a stand-in
 * that sends nothing in this build) and to the debug log.
 */
class AnalyticsEvents(context: Context) : EventDispatcher {

    private val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)

    /**
     * One event: category is the event name, action, label and value its parameters.
     */
    fun recordEvent(value: Long, category: String, action: String?, label: String?) {
        Log.d(TAG, "event $category / $action / $label / $value")
        val params = Bundle()
        if (action != null) params.putString("action", action)
        if (label != null) params.putString("label", label)
        params.putLong("value", value)
        firebase.logEvent(eventName(category), params)
    }

    fun trackEvent(value: Long, category: String, action: String?, label: String?) = recordEvent(value, category, action, label)

    fun trackEvent(category: String, action: String?, label: String?) = recordEvent(0L, category, action, label)

    fun trackEvent(category: String, action: String?, label: String?, value: Long) = recordEvent(value, category, action, label)

    fun logEvent(category: String) = recordEvent(0L, category, null, null)

    fun logEvent(category: String, action: String?) = recordEvent(0L, category, action, null)

    fun logEvent(category: String, action: String?, label: String?) = recordEvent(0L, category, action, label)

    fun logEvent(value: Long, category: String, action: String?, label: String?) = recordEvent(value, category, action, label)

    /**
     * One event that carries a value alone.
     */
    fun logValue(value: Long, name: String) = recordEvent(value, name, null, null)

    fun setUserProperty(name: String, value: String?) {
        Log.d(TAG, "user property $name = $value")
        firebase.setUserProperty(name, value)
    }

    /**
     * Records which entry point (login screen or door) the user came in through.
     */
    fun setLoginTag(tag: String) = setUserProperty("LoginTag", tag)

    fun onScreenChange(screenName: String) {
        val params = Bundle()
        params.putString("screen_name", screenName)
        firebase.logEvent("screen_view", params)
    }

    /**
     * One event with its parameters as the caller built them.
     */
    fun logEvent(params: Bundle, name: String) {
        Log.d(TAG, "event $name $params")
        firebase.logEvent(eventName(name), params)
    }

    companion object {
        private const val TAG = "AnalyticsEvents"

        /**
         * Analytics event names allow letters, digits and underscores only, 40 at most.
         */
        private fun eventName(category: String): String =
            category.replace(Regex("[^A-Za-z0-9_]"), "_").take(40)
    }
}
