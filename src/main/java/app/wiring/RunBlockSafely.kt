/*
 * Coroutine-scope adapter that runs a client block against the wrapper's billing client. Any
 * Exception is logged and swallowed, CancellationException included, so a failing block never
 * propagates to the scope that runs it.
 */
package app.wiring

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import com.android.billingclient.api.BillingClient as StoreClient

class RunBlockSafely(
    private val billingClientWrapper: BillingClientWrapper,
    private val block: suspend (StoreClient) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block(billingClientWrapper.billingClient)
        } catch (e: Exception) {
            Log.e("BillingClientWrapper", "Error in billing client block after connection", e)
        }
    }
}
