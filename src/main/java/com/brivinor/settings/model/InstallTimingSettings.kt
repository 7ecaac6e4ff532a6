/*
 * Stores the first-run moment as epoch milliseconds in the shared preferences and derives elapsed
 * time from it. An unset value reads as 0, and both derived checks treat that as never recorded.
 */
package com.brivinor.settings.model

import java.util.concurrent.TimeUnit

class InstallTimingSettings {
    companion object {
        @JvmStatic
        fun recordFirstRunDateTime() {
            Settings.preferences.edit().putLong(VaultyPreferences.FIRST_RUN_DATE_TIME, System.currentTimeMillis()).apply()
        }

        val firstRunDateTime: Long
            get() = Settings.preferences.getLong(VaultyPreferences.FIRST_RUN_DATE_TIME, 0)

        @JvmStatic
        fun getMillisecondsSinceFirstRun(): Long {
            val firstRunMilliseconds: Long = firstRunDateTime

            return if (firstRunMilliseconds != 0L) System.currentTimeMillis() - firstRunMilliseconds else 0L
        }

        @JvmStatic
        fun isDaysSinceFirstRun(days: Int): Boolean {
            val daysMilliseconds = TimeUnit.DAYS.toMillis(days.toLong())
            val firstRunMilliseconds: Long = getMillisecondsSinceFirstRun()

            // For days = 3 the threshold is 259,200,000 ms. An elapsed value of 0 gives false even
            // when days is 0.
            return firstRunMilliseconds != 0L && firstRunMilliseconds >= daysMilliseconds
        }
    }
}
