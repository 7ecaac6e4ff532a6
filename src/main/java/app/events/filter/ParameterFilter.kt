/*
 * Removes listed parameter names from event bundles, using names loaded from app settings.
 * loadRules rebuilds the shared defaultKeys set, which applies to every event, and the eventKeys
 * map of per-event names. filterBundle then strips any bundle key found in either and records the
 * removed names in the bundle. filterBundle does nothing while enabled is false.
 */
package app.events.filter

import android.os.Bundle
import app.fensatix.FensaTixRegistry
import app.tasks2.AppSettingsManager
import app.tasks2.ParentJob
import com.facebook.d_2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Filters out parameters defined as invalid for the given event and removes
 * them from the input bundle.
 */
object ParameterFilter {

    @JvmField
    var enabled: Boolean = false
    @JvmField
    var defaultKeys = HashSet<String>()
    @JvmField
    var eventKeys = HashMap<String, HashSet<String>>()

    /**
     * Adds rules for which parameters should be filtered
     */
    fun loadRules() {
        if (FensaTixRegistry.isCrashed(this)) {
            return
        }
        try {
            val settings = AppSettingsManager.querySettings(d_2.b(), false)
            // A null settings result leaves the previous rules in place. Otherwise both
            // collections are replaced before parsing, so an empty or missing filteredParams
            // clears them.
            settings?.let {
                try {
                    defaultKeys = HashSet()
                    eventKeys = HashMap()
                    it.filteredParams?.let { eventsData ->
                        if (eventsData.length() == 0) return@let
                        for (i in 0 until eventsData.length()) {
                            val eventObject: JSONObject = eventsData.getJSONObject(i)
                            val hasKey = eventObject.has("key")
                            val hasValue = eventObject.has("value")
                            // Entries lacking key or value are skipped, and a later entry for the
                            // same event replaces the earlier set.
                            if (hasKey && hasValue) {
                                val keyName = eventObject.getString("key")
                                val parameterArray = eventObject.getJSONArray("value")
                                parameterArray?.let { pArray ->
                                    val parameterNames = ParentJob.jsonArrayToSet(pArray)
                                    parameterNames?.let { params ->
                                        if (keyName == "_MTSDK_Default_") {
                                            defaultKeys = params
                                        } else {
                                            eventKeys[keyName] = params
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Malformed rules are ignored
                }
            }
        } catch (e: Throwable) {
            FensaTixRegistry.recordCrash(this, e)
        }
    }

    /**
     * Removes parameters which are in the provided Bundle
     * @param parameters with the corresponding event.
     */
    @JvmStatic
    fun filterBundle(parameters: Bundle?, eventName: String) {
        if (FensaTixRegistry.isCrashed(ParameterFilter::class.java)) {
            return
        }
        try {
            if (!enabled || parameters == null) {
                return
            }
            // For example, with defaultKeys {"email"} and eventKeys["purchase"] = {"phone"}, a
            // purchase bundle holding email, phone and amount loses email and phone and gains
            // _filteredKey holding both names.
            if (defaultKeys.isNotEmpty() || eventKeys.containsKey(eventName)) {
                val validKeys = JSONArray()
                try {
                    val exclusiveKeysList = eventKeys[eventName]
                    // Iterates over a copy because keys are removed from the bundle inside the
                    // loop.
                    for (k in ArrayList(parameters.keySet())) {
                        // Once a crash is recorded, the remaining keys are skipped rather than
                        // filtered.
                        if (FensaTixRegistry.isCrashed(this)) {
                            continue
                        }
                        val shouldFilter = try {
                            defaultKeys.contains(k) || (exclusiveKeysList != null && exclusiveKeysList.isNotEmpty() && exclusiveKeysList.contains(k))
                        } catch (e: Throwable) {
                            FensaTixRegistry.recordCrash(this, e)
                            false
                        }
                        if (shouldFilter) {
                            parameters.remove(k)
                            validKeys.put(k)
                        }
                    }
                } catch (e: Exception) {
                }
                // The removed names are stored as a JSON array string only when at least one key
                // was removed.
                if (validKeys.length() > 0) {
                    parameters.putString("_filteredKey", validKeys.toString())
                }
            }
        } catch (e: Throwable) {
            FensaTixRegistry.recordCrash(ParameterFilter::class.java, e)
        }
    }
}
