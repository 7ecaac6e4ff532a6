package app.remoteconfig

import android.content.Context
import android.util.Log
import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import java.util.Random

/**
 * This is a helper util for reading dynamic configuration values
 */
object RemoteConfigUtils {
    /**
     * The source object is only touched on first use, so its set-up runs when a value is first
     * read, not at app start.
     */
    private val remoteConfig = lazy { RemoteConfigSource }

    fun getRemoteConfig(): RemoteConfigSource {
        return remoteConfig.value
    }

    /**
     * Read an dynamic boolean config value source is read from either
     * local static resources are remote configuration
     */
    fun getBoolean(context: Context, @BoolRes resIdentifier: Int): Boolean {
        val resources = context.resources
        // The remote key is the resource entry name, so a remote key must match the resource's
        // name in the resource files.
        val resourceName = context.resources.getResourceEntryName(resIdentifier)

        // If dynamic value exist use it otherwise use local value
        return if (getRemoteConfig().containsKey(resourceName)) {
            try {
                val value = getRemoteConfig().firebaseConfig.getString(resourceName)
                if ("true".equals(value, ignoreCase = true)) {
                    true
                } else if ("false".equals(value, ignoreCase = true)) {
                    false
                } else {
                    // Thrown only to reach the catch below: any text other than true or false, in
                    // any letter case, falls back to the local value.
                    throw ClassCastException("Expected boolean from Remote Config for key:\"$resourceName\" got \"$value\"")
                }
            } catch (e: ClassCastException) {
                Log.e("DynamicConfig", "Error getting bool from Remote Config", e)
                return resources.getBoolean(resIdentifier)
            }
        } else {
            resources.getBoolean(resIdentifier)
        }
    }

    /**
     * Read an dynamic int config value. Source can either be local static resources
     * or remote configuration.
     */
    fun getInt(context: Context, @IntegerRes resIdentifier: Int): Int {
        val resources = context.resources
        val resourceName = context.resources.getResourceEntryName(resIdentifier)

        return if (getRemoteConfig().containsKey(resourceName)) {
            try {
                // Text that isn't a decimal int, or doesn't fit in an Int, throws and falls back
                // to the local integer.
                getRemoteConfig().firebaseConfig.getString(resourceName).toInt()
            } catch (e: NumberFormatException) {
                Log.e("DynamicConfig", "Value returned from source is not formatted as an int", e)
                return resources.getInteger(resIdentifier)
            }
        } else {
            resources.getInteger(resIdentifier)
        }
    }

    fun getString(context: Context, @StringRes resIdentifier: Int): String {
        val resourceName = context.resources.getResourceEntryName(resIdentifier)
        return if (getRemoteConfig().containsKey(resourceName)) {
            // Unlike the other readers, the remote string is returned without any check.
            getRemoteConfig().firebaseConfig.getString(resourceName).also { stringValue ->
                Log.d("DynamicConfig", "key: $resourceName using remote value: $stringValue")
            }
        } else {
            context.resources.getString(resIdentifier).also { defaultStringValue ->
                Log.d(
                    "DynamicConfig",
                    "key: $resourceName using default local value: $defaultStringValue"
                )
            }
        }
    }

    // The configured int is a percentage; true for roughly that share of calls
    fun isRolledOut(context: Context, @IntegerRes rolloutResId: Int): Boolean {
        val rolloutPercentage = getInt(context, rolloutResId)
        // nextInt(100) gives 0..99, so 25 passes on draws 0..24, about 25 calls in 100. A value of
        // 0 or below is never true, and 100 or above is always true. Each call draws again, so
        // repeated calls can differ.
        return Random(System.nanoTime()).nextInt(100) < rolloutPercentage
    }
}
