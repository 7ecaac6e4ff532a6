package usage

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records on which days the app was used: each day is stamped by its local date.
 */
class DailyUsageTracker {

    /**
     * The local calendar day of [time], e.g. "2024-05-17".
     */
    fun dayStamp(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))

    companion object {
        /**
         * How many entries were active today.
         */
        val ACTIVE_TODAY_COUNT: Preferences.Key<Long> = longPreferencesKey("active_today_count")
    }
}
