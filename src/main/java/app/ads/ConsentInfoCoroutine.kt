/*
 * Suspends until the ConsentCallback passed to P_2.r, created with 0, resumes it; if that call
 * throws, the result is false.
 */
package app.ads

import android.app.Activity
import com.google.android.gms.internal.auth.P_2
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun requestConsentInfo(activity: Activity) =
    suspendCancellableCoroutine { continuation ->
        try {
            P_2.r(activity, ConsentCallback(continuation, 0))
        } catch (exception: Exception) {
            continuation.resume(false)
        }
    }
