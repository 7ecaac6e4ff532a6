/*
 * Keeps a weakly keyed set of objects whose work failed, filled by recordCrash only while enabled
 * is true and queried by isCrashed. When the Facebook SDK's automatic app-event logging is on,
 * each recorded throwable is also passed to the exception analyzer and saved as crash-shield
 * instrument data.
 */
package app.fensatix

import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object FensaTixRegistry {
    @JvmField
    val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmField
    var enabled = false

    @JvmStatic
    fun recordCrash(obj: Any, t: Throwable?) {
        if (enabled) {
            crashedObjects.add(obj)
            val sdk = FacebookSdk
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                ExceptionAnalyzer.execute(t)
                InstrumentData.Builder.build(t, InstrumentData.Type.CrashShield).save()
            }
        }
    }

    @JvmStatic
    fun isCrashed(obj: Any): Boolean = crashedObjects.contains(obj)
}
