/*
 * Reports to analytics how much time passed between syncs, grouped into labelled ranges. The
 * settings store and the event dispatcher are both looked up lazily through the nested entry
 * point. trackSync reads the last sync time, turns the gap into whole seconds, picks the range
 * label and sends one event with the seconds as its value.
 */
package com.velrenix

import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import dagger.hilt.android.EntryPointAccessors.fromApplication

object SyncAnalytics {
    private val settings: VaultLocation by lazy {
        fromApplication(App.context, SyncAnalyticsEntryPoint::class.java).getSettings()
    }
    private val analytics: EventDispatcher by lazy {
        fromApplication(App.context, SyncAnalyticsEntryPoint::class.java).getAnalytics()
    }

    fun trackSync() {
        (settings as AppSettings).let {
            // A missing value reads as -1.
            val lastSyncTime = it.readLong("last_sync", -1)
            val timeSinceLastSync = System.currentTimeMillis() - lastSyncTime
            // Skips zero or negative gaps, such as a stored time in the future, and caps the gap
            // below Int.MAX_VALUE seconds so that toInt cannot overflow.
            if (timeSinceLastSync > 0 && timeSinceLastSync < Int.MAX_VALUE * 1000L) {
                // Example: 90,500 ms becomes 90 s, which is above 60 and at most 300, so it is
                // labelled "time 1 to 5 minutes".
                var seconds = (timeSinceLastSync / 1000).toInt()
                val title = when {
                    seconds < 1 -> {
                        seconds = 0
                        "less than a second"
                    }
                    seconds <= 60 -> "time 1 second to 1 minute"
                    seconds <= 300 -> "time 1 to 5 minutes"
                    seconds <= 600 -> "time 5 to 10 minutes"
                    seconds <= 1800 -> "time 10 to 30 minutes"
                    seconds <= 3600 -> "time 30 minutes to 1 hour"
                    seconds <= 7200 -> "time 1 to 2 hours"
                    seconds <= 18000 -> "time 2 to 5 hours"
                    seconds <= 43200 -> "time 5 to 12 hours"
                    seconds <= 86400 -> "time 12 hours to 1 day"
                    seconds <= 172800 -> "time 1 to 2 days"
                    seconds <= 432000 -> "time 2 to 5 days"
                    seconds <= 864000 -> "time 5 to 10 days"
                    // Each upper bound is inclusive; 2,629,152 s is about 30.4 days.
                    seconds <= 2629152 -> "time 10 days to 1 month"
                    else -> "More than a month"
                }
                (analytics as AnalyticsEvents).trackEvent(seconds.toLong(), "Statistics", "Time_Between_Syncs", title)
            }
        }
    }

    interface SyncAnalyticsEntryPoint {
        fun getSettings(): VaultLocation
        fun getAnalytics(): EventDispatcher
    }
}
