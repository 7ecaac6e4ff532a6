package app.main

import android.content.Context
import app.activity.CompositeActivityCallbacks
import app.remoteconfig.RemoteConfigUtils
import app.util.timing.TimeWindow
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity that an interstitial may be shown over: the resumed host activity, if any.
 */
val CompositeActivityCallbacks.currentActivity: AppCompatActivity?
    get() = resumedActivity

/**
 * When the interstitial window opened (the manager's construction).
 */
val TimeWindow.startTime: Long
    get() = createdAtMillis

/**
 * How long after [startTime] the first interstitial may show (the window, the second value
 * InterstitialAdManager passes).
 */
val TimeWindow.startDelay: Long
    get() = staleMillis

/**
 * The minimum time between two interstitials (the first value InterstitialAdManager passes).
 */
val TimeWindow.showInterval: Long
    get() = ttlMillis

/**
 * When an interstitial (or the in-app destination that replaces it) was shown last; 0 before the
 * first.
 */
var TimeWindow.lastShown: Long
    get() = lastAccessMillis
    set(value) {
        lastAccessMillis = value
    }

/**
 * True for the configured percentage of calls (see [RemoteConfigUtils.isRolledOut]).
 */
fun RemoteConfigUtils.rollChance(context: Context, rolloutResId: Int): Boolean =
    isRolledOut(context, rolloutResId)
