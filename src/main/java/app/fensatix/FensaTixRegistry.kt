package app.fensatix

import com.facebook.d_2
import com.google.android.gms.internal.measurement.a2_2
import com.google.android.gms.internal.play_billing.n0_2
import config.SdkConfig
import reporting.CrashReportType
import java.util.Collections
import java.util.WeakHashMap

object FensaTixRegistry {
    /**
     * Weak keys let crashed objects be garbage-collected; the set never keeps them alive.
     */
    @JvmField
    val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmField
    var enabled = false

    @JvmStatic
    fun recordCrash(obj: Any, t: Throwable?) {
        // While disabled nothing is recorded, so isCrashed stays false for any object first seen
        // then.
        if (enabled) {
            crashedObjects.add(obj)
            val sdk = d_2
            if (SdkConfig.isReportingEnabled()) {
                a2_2.i(t)
                n0_2.e(t, CrashReportType.FensaTix).b()
            }
        }
    }

    @JvmStatic
    fun isCrashed(obj: Any): Boolean = crashedObjects.contains(obj)
}
