/*
 * Holds per-key parameter rules parsed from a JSON array and applies them to event parameter
 * bundles. parseRules fills two shared maps: regex patterns go into rules and literal strings into
 * removeRules, and repeated keys merge into one set. removeRestrictedKeys then drops each bundle
 * entry whose key has a rule but whose value matches neither a pattern nor, ignoring case, a
 * literal. Filtering runs only while enabled is true, and parsing runs only while it is false.
 */
package app.events.filter

import android.os.Bundle
import app.fensatix.FensaTixRegistry
import app.tasks2.ParentJob
import regex.RegexSplitter
import org.json.JSONArray
import java.util.Locale

object KeyMatchRules {
    @JvmField
    val rules: HashMap<String, HashSet<String>?> = HashMap()
    @JvmField
    val removeRules: HashMap<String, HashSet<String>?> = HashMap()
    @JvmField
    var enabled = false

    fun parseRules(array: JSONArray?) {
        if (FensaTixRegistry.isCrashed(this)) {
            return
        }
        try {
            if (array == null) {
                return
            }
            // Parsing is skipped once enabled is true, so rules only accumulate before filtering
            // is switched on.
            if (!enabled) {
                val size = array.length()
                for (i in 0 until size) {
                    val eventArray = array.getJSONObject(i)
                    val eventName = eventArray.getString("key")
                    if (eventName == null || eventName.isEmpty()) {
                        continue
                    }
                    // Any failure inside one key's entries, such as a missing value array or
                    // field, drops that key from both maps, including sets merged in by earlier
                    // calls.
                    try {
                        val arr = eventArray.getJSONArray("value")
                        val arrSize: Int = arr.length()
                        for (j in 0 until arrSize) {
                            val data = arr.getJSONObject(j)
                            val isRemove = data.getBoolean("require_exact_match")
                            val parameterArray = arr.getJSONObject(j).getJSONArray("potential_matches")
                            var parameterNames: HashSet<String>? = null
                            if (!FensaTixRegistry.isCrashed(this)) {
                                try {
                                    parameterNames = ParentJob.jsonArrayToSet(parameterArray) ?: HashSet()
                                } catch (e: Exception) {
                                    parameterNames = HashSet()
                                } catch (e: Throwable) {
                                    FensaTixRegistry.recordCrash(this, e)
                                }
                            }
                            // Without a set, merging fails and the event's rules are dropped below
                            if (isRemove) {
                                // Repeated entries for a key merge into the stored set, so {"a"}
                                // followed by {"b"} leaves {"a","b"} under that key.
                                if (removeRules[eventName] != null) {
                                    removeRules[eventName]?.addAll(parameterNames!!)
                                    parameterNames = removeRules[eventName]
                                }
                                removeRules[eventName] = parameterNames
                            } else {
                                if (rules[eventName] != null) {
                                    rules[eventName]?.addAll(parameterNames!!)
                                    parameterNames = rules[eventName]
                                }
                                rules[eventName] = parameterNames
                            }
                        }
                    } catch (e: Exception) {
                        removeRules.remove(eventName)
                        rules.remove(eventName)
                    }
                }
            }
        } catch (e: Throwable) {
            FensaTixRegistry.recordCrash(this, e)
        }
    }

    /**
     * Removes parameters that don't pass the rules
     * @param parameters with the corresponding event.
     */
    @JvmStatic
    fun removeRestrictedKeys(parameters: Bundle?) {
        if (FensaTixRegistry.isCrashed(KeyMatchRules::class.java)) {
            return
        }
        try {
            if (!enabled || parameters == null) {
                return
            }
            // Keys are collected first and removed after the loop, so the bundle's key set is not
            // changed while it is being iterated.
            val keys: MutableCollection<String?> = ArrayList()
            for (key in parameters.keySet()) {
                // A null value becomes the text "null" here, so it only survives a rule that
                // accepts that text.
                val value = parameters[key].toString()

                // Entries with no rule in either map are left untouched.
                if (rules[key] != null || removeRules[key] != null) {
                    var isKeyMatch = false
                    if (!FensaTixRegistry.isCrashed(this)) {
                        try {
                            rules[key]?.let {
                                for (currentRegex in it) {
                                    if (RegexSplitter(currentRegex).matches(value)) {
                                        isKeyMatch = true
                                        break
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // A failing pattern records a crash but keeps the match state reached
                            // so far, and the literal check below still runs.
                            FensaTixRegistry.recordCrash(this, e)
                        }
                    }

                    // If the rule is keep on regex match success or case-insensitive match success, don't mark it for removal
                    val isKeyFuzzyMatch = matchesAny(value, removeRules[key])
                    if (!(isKeyMatch || isKeyFuzzyMatch)) {
                        keys.add(key)
                    }
                }
            }
            for (k in keys) {
                parameters.remove(k)
            }
        } catch (e: Throwable) {
            FensaTixRegistry.recordCrash(KeyMatchRules::class.java, e)
        }
    }

    /**
     * Lowercases with Locale.ROOT so results do not depend on the device locale, which means
     * "Email" matches a rule "EMAIL". Returns false for a null set or after a recorded crash.
     */
    fun matchesAny(key: String, potentialMatches: Set<String>?): Boolean {
        if (FensaTixRegistry.isCrashed(this) || potentialMatches == null) {
            return false
        }
        try {
            for (ruleKey in potentialMatches) {
                if (ruleKey.lowercase(Locale.ROOT) == key.lowercase(Locale.ROOT)) {
                    return true
                }
            }
        } catch (e: Throwable) {
            FensaTixRegistry.recordCrash(this, e)
        }
        return false
    }
}
