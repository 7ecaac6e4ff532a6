/*
 * Walks each purchase and each of its product entries in order, passing each one to consumeToken
 * in turn; a null entry throws at the !! assertion.
 */
package app.wiring

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

class ConsumeAllPurchases(
    private val purchases: List<Purchase>,
    private val billingClientWrapper: BillingClientWrapper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (purchase in purchases) {
            for (product in purchase.products) {
                billingClientWrapper.consumeToken(product!!)
            }
        }
    }
}
