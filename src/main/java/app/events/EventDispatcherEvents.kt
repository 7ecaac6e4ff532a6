package app.events

import android.os.Bundle

/**
 * Logs one analytics event with the given parameters.
 */
fun EventDispatcher.dispatchEvent(params: Bundle, name: String) = (this as AnalyticsEvents).logEvent(params, name)

/**
 * Logs one analytics event by its category, action and label.
 */
fun EventDispatcher.trackEvent(category: String, action: String?, label: String?) = (this as AnalyticsEvents).trackEvent(category, action, label)
