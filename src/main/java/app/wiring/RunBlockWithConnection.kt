/*
 * Same adapter as RunBlockSafely but without a try/catch, so exceptions from the block propagate
 * to whatever runs this function.
 */
package app.wiring

import kotlinx.coroutines.CoroutineScope
import com.android.billingclient.api.BillingClient as StoreClient

class RunBlockWithConnection(
    private val billingClientWrapper: BillingClientWrapper,
    private val block: suspend (StoreClient) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        block(billingClientWrapper.billingClient)
    }
}
