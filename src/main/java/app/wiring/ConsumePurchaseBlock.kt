/*
 * Suspend block that asks the wrapper's billing client to consume one purchase token and returns a
 * BillingResult.
 */
package app.wiring

import callbacks.BillingCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import com.android.billingclient.api.BillingResult as StoreResult
import com.android.billingclient.api.ConsumeParams

class ConsumePurchaseBlock(
    private val wrapper: BillingClientWrapper,
    private val purchaseToken: String?
) : suspend (CoroutineScope) -> StoreResult {

    override suspend fun invoke(scope: CoroutineScope): StoreResult {
        // A null token fails fast with IllegalArgumentException, before any billing call is made.
        val token = purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
        val builder = ConsumeParams.newBuilder()
        builder.setPurchaseToken(token)

        // Holds the result handed back by the consume callback
        val result = Ref.ObjectRef<StoreResult>()
        // Starting with an empty BillingResult means the value returned is never null;
        // BillingCallback receives the ref so that it can write into it.
        result.element = StoreResult()

        wrapper.billingClient.consumeAsync(builder.build(), BillingCallback(8, result))

        return result.element
    }
}
