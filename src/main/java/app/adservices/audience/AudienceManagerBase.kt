/*
 * Wraps a CustomAudienceManager for AudienceManager subclasses. joinAudience first reads one of
 * two version values depending on the SDK level and throws UnsupportedOperationException when both
 * are below 10. Otherwise it passes the manager and request to
 * Ext10Api.fetchAndJoinCustomAudience.
 */
package app.adservices.audience

import M3.l_2

import Tc.i_2

import android.adservices.customaudience.CustomAudienceManager
import android.os.Build

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

abstract class AudienceManagerBase(val customAudienceManager: CustomAudienceManager) :
    AudienceManager() {

    /**
     * On SDK 33 and above only the first value is read, and on 31 or 32 only the second. Every
     * other level counts both as 0, so there the call always throws before reaching the manager.
     */
    open suspend fun joinAudience(request: JoinAudienceRequest) {
        // Needs extension version 10 on API 33+, or on API 31/32
        if ((if (Build.VERSION.SDK_INT >= 33) Q3.b_2.a.a() else 0) < 10 &&
            (if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) Q3.a_2.a.a() else 0) < 10
        ) {
            throw UnsupportedOperationException("API is not available. Min version is API 31 ext 10")
        }
        Ext10Api.fetchAndJoinCustomAudience(
            customAudienceManager,
            request,
        )
    }

    open suspend fun leaveAudience(request: LeaveAudienceRequest): Unit =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            i_2(1, f8.b_2.o(continuation)).s()
            l_2.A()
            throw NullPointerException()
        }

    open suspend fun fetchAudience(request: FetchAudienceRequest): Unit =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            i_2(1, f8.b_2.o(continuation)).s()
            l_2.t()
            throw NullPointerException()
        }
}
