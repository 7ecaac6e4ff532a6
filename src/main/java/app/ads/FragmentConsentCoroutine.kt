/*
 * Suspends until the ConsentCallback passed to P_2.w, created with 1, resumes it; if that call
 * throws, the result is false.
 */
package app.ads

import androidx.fragment.app.E_2
import com.google.android.gms.internal.auth.P_2
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun requestFragmentConsent(activity: E_2) =
    suspendCancellableCoroutine { continuation ->
        try {
            P_2.w(activity, ConsentCallback(continuation, 1))
        } catch (exception: Exception) {
            continuation.resume(false)
        }
    }
