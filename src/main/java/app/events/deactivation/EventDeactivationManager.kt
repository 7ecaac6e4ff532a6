/*
 * Stores the app's suggested-events setting in two insertion-ordered sets and uses them to start
 * or stop ActivityTracker for an activity. refresh reads the app settings and passes their
 * suggestedEventsSetting to parseEvents. Only when a set is non-empty does it load the
 * MTML_APP_EVENT_PREDICTION rule file into EventRules and re-check the current activity through
 * updateTracking. scheduleFetch only submits SdkBackgroundTask(21) to the SDK executor. Every
 * method returns early when FensaTixRegistry reports a crash.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.events.deactivation

import android.app.Activity
import app.fensatix.FensaTixRegistry
import com.facebook.appevents.internal.ActivityLifecycleTracker as SessionInfoCache
import com.facebook.appevents.ml.ModelManager as ModelRequestManager
import com.facebook.internal.FetchedAppSettingsManager as AppSettingsManager
import com.facebook.appevents.suggestedevents.FeatureExtractor as EventRules
import com.facebook.appevents.suggestedevents.ViewObserver as ActivityTracker
import app.tasks2.SdkBackgroundTask
import com.facebook.FacebookSdk
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

internal object EventDeactivationManager {
    /**
     * While false, updateTracking never queries the rules and always stops tracking.
     */
    val enabled = AtomicBoolean(false)
    /**
     * Only parseEvents fills this set, and nothing here clears it, so names build up across
     * refreshes; duplicates are dropped and first-seen order is kept, e.g. [a,b] then [b,c] gives
     * {a,b,c}.
     */
    val productionEvents = LinkedHashSet<String>()
    val eligibleForPredictionEvents = LinkedHashSet<String>()

    @JvmStatic
    @Synchronized
    fun scheduleFetch() {
        if (FensaTixRegistry.isCrashed(EventDeactivationManager::class.java)) return
        try {
            FacebookSdk.getExecutor().execute(SdkBackgroundTask(21))
        } catch (throwable: Throwable) {
            FensaTixRegistry.recordCrash(
                EventDeactivationManager::class.java,
                throwable
            )
        }
    }

    @JvmStatic
    fun updateTracking(activity: Activity) {
        if (FensaTixRegistry.isCrashed(EventDeactivationManager::class.java)) return
        try {
            // The rules are only consulted while tracking is enabled
            var rulesInitialized = false
            // A crash recorded for EventRules, or an exception from isInitialized, leaves
            // rulesInitialized false and so forces the stop branch.
            if (enabled.get() && !FensaTixRegistry.isCrashed(EventRules::class.java)) {
                try {
                    rulesInitialized = EventRules.isInitialized()
                } catch (throwable: Throwable) {
                    FensaTixRegistry.recordCrash(EventRules::class.java, throwable)
                }
            }
            // Rules alone are not enough: with productionEvents empty and one eligible event,
            // tracking starts, but with both sets empty it stops.
            val trackingEnabled = rulesInitialized &&
                    (productionEvents.isNotEmpty() || eligibleForPredictionEvents.isNotEmpty())
            if (trackingEnabled) {
                ActivityTracker.startTrackingActivity(activity)
            } else {
                ActivityTracker.stopTrackingActivity(activity)
            }
        } catch (ignore: Exception) {
        } catch (throwable: Throwable) {
            // The catch above swallows ordinary Exceptions, so only Errors and other non-Exception
            // Throwables reach the registry.
            FensaTixRegistry.recordCrash(
                EventDeactivationManager::class.java,
                throwable
            )
        }
    }

    fun refresh() {
        if (FensaTixRegistry.isCrashed(this)) return
        try {
            val applicationId = FacebookSdk.getApplicationId()
            val settings = AppSettingsManager.queryAppSettings(applicationId, false)
            if (settings != null && settings.suggestedEventsSetting != null) {
                parseEvents(settings.suggestedEventsSetting)
                // This test runs after parsing, so names left by an earlier refresh satisfy it
                // even when the new setting lists none.
                if (productionEvents.isNotEmpty() ||
                    eligibleForPredictionEvents.isNotEmpty()
                ) {
                    val model = ModelRequestManager.getRuleFile(ModelRequestManager.Task.MTML_APP_EVENT_PREDICTION)
                    if (model != null) {
                        EventRules.initialize(model)
                        val weakReferenceActivity = SessionInfoCache.getCurrentActivity()
                        val currentActivity = weakReferenceActivity
                        // When there is no current activity, nothing is re-checked until
                        // updateTracking is called again.
                        if (currentActivity != null) {
                            updateTracking(currentActivity)
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        } catch (throwable: Throwable) {
            FensaTixRegistry.recordCrash(this, throwable)
        }
    }

    fun parseEvents(content: String?) {
        if (FensaTixRegistry.isCrashed(this)) return
        try {
            // Both keys are optional; if a value is not an array or the content cannot be parsed,
            // the thrown Exception is swallowed and any names already added stay.
            val json = JSONObject(content)
            if (json.has("production_events")) {
                val jsonArray = json.getJSONArray("production_events")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    productionEvents.add(jsonArray.getString(i))
                }
            }
            if (json.has("eligible_for_prediction_events")) {
                val jsonArray = json.getJSONArray("eligible_for_prediction_events")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    eligibleForPredictionEvents.add(jsonArray.getString(i))
                }
            }
        } catch (ignore: Exception) {
        } catch (throwable: Throwable) {
            FensaTixRegistry.recordCrash(this, throwable)
        }
    }
}
