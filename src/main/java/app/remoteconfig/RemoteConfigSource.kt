package app.remoteconfig

import app.components.ComponentHolder
import app.config.RemoteConfigComponent
import app.config.RemoteConfigInstance
import app.config.RemoteConfigSettings
import app.store.ValueStore
import app.viewmodel.RemoteConfigSettingsBuilder
import java.util.TreeSet

object RemoteConfigSource {
    /**
     * While this is null, containsKey is false for every key, so callers use local values.
     */
    var knownKeys: TreeSet<String>? = null
    var valueStore: ValueStore? = null
    private val settings: RemoteConfigSettings
    val firebaseConfig: RemoteConfigInstance

    init {
        // Fetch at most once an hour
        val builder = RemoteConfigSettingsBuilder()
        val minimumFetchInterval = 3600L
        // Throws IllegalArgumentException for a negative interval.
        require(minimumFetchInterval >= 0L) {
            "Minimum interval between fetches has to be a non-negative number. $minimumFetchInterval is an invalid argument"
        }
        builder.minimumFetchIntervalInSeconds = minimumFetchInterval
        settings = RemoteConfigSettings(builder)
        // Looked up under the name "firebase" once, when this object is first used.
        firebaseConfig = ComponentHolder.getInstance()
            .get(RemoteConfigComponent::class.java)
            .get("firebase")
    }

    fun containsKey(key: String): Boolean {
        val keys = knownKeys
        return keys != null && keys.contains(key)
    }
}
