/*
 * Builds Remote Config settings with a one-hour minimum fetch interval and obtains the Firebase
 * Remote Config instance once, when the object is first initialized. The known-key set and value
 * store are assigned from outside, and containsKey uses the key set to decide which keys count as
 * remotely present.
 */
package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigInstance
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings as RemoteConfigSettings
import app.store.ValueStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder as RemoteConfigSettingsBuilder
import java.util.TreeSet

object RemoteConfigSource {
    /**
     * Stays null until assigned; while null, containsKey returns false for every key.
     */
    var knownKeys: TreeSet<String>? = null
    var valueStore: ValueStore? = null
    private val settings: RemoteConfigSettings
    val firebaseConfig: RemoteConfigInstance

    init {
        // Fetch at most once an hour
        val builder = RemoteConfigSettingsBuilder()
        val minimumFetchInterval = 3600L
        require(minimumFetchInterval >= 0L) {
            "Minimum interval between fetches has to be a non-negative number. $minimumFetchInterval is an invalid argument"
        }
        builder.minimumFetchIntervalInSeconds = minimumFetchInterval
        settings = builder.build()
        firebaseConfig = RemoteConfigInstance.getInstance()
    }

    val REMOTE_CONFIG_SETTINGS: RemoteConfigSettings
        get() = settings

    val FIREBASE_CONFIG: RemoteConfigInstance
        get() = firebaseConfig

    fun containsKey(key: String): Boolean {
        val keys = knownKeys
        return keys != null && keys.contains(key)
    }
}
