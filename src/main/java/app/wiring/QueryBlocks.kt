package app.wiring

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.channels.ProducerScope

/**
 * Asks the connected client for the details of the subscription products.
 */
class QueryProductsBlock(
    private val params: QueryProductDetailsParams,
    private val listener: ProductDetailsResponseListener
) : suspend (BillingClient) -> Unit {
    override suspend fun invoke(client: BillingClient) {
        client.queryProductDetailsAsync(params, listener)
    }
}

/**
 * Asks the connected client for the in-app purchases; the answer goes to the flow's producer.
 */
class QueryInAppBlock(
    private val params: QueryPurchasesParams,
    private val producer: ProducerScope<List<Purchase>>
) : suspend (BillingClient) -> Unit {
    override suspend fun invoke(client: BillingClient) {
        client.queryPurchasesAsync(params, PurchaseResultListener(producer, 0))
    }
}

/**
 * Asks the connected client for the subscription purchases; the answer goes to the flow's
 * producer.
 */
class QuerySubscriptionsBlock(
    private val params: QueryPurchasesParams,
    private val producer: ProducerScope<List<Purchase>>
) : suspend (BillingClient) -> Unit {
    override suspend fun invoke(client: BillingClient) {
        client.queryPurchasesAsync(params, PurchaseResultListener(producer, 1))
    }
}

/**
 * Runs when the collector of a query flow stops; the query holds nothing to release (the billing
 * client stays connected for the next query), so it only logs which flow closed.
 */
class DispatchAdapter(
    private val producer: ProducerScope<*>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        val flow = when (kind) {
            0 -> "in-app purchases"
            1 -> "subscription products"
            else -> "subscription purchases"
        }
        android.util.Log.d("BillingRepository", "Query of $flow closed")
    }
}
