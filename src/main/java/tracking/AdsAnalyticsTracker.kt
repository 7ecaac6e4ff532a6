package tracking

import app.events.EventDispatcher

/**
 * Analytics of the media and ad screens; events go to the app's event dispatcher.
 */
class AdsAnalyticsTracker(eventDispatcher: EventDispatcher) {
    @JvmField
    val analytics: EventDispatcher = eventDispatcher
}
