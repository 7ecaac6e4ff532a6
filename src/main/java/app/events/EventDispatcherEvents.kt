package app.events

import android.os.Bundle

/**
 * Logs one analytics event with the given parameters.
 */
fun EventDispatcher.dispatchEvent(params: Bundle, name: String) = (this as AnalyticsEvents).logEvent(params, name)
