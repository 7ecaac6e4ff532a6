/*
 * Same shape as the in-app query but for "subs": it emits an empty list, queries subscriptions
 * through QuerySubscriptionsBlock once connected, and then holds the channel open until it is
 * cancelled.
 */
package app.wiring

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.android.billingclient.api.QueryPurchasesParams

class QuerySubscriptionPurchases(
    private val productRepository: ProductRepository
) : suspend (ProducerScope<List<Purchase>>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<List<Purchase>>) {
        // The empty list is the first value collectors see, and only a successful callback sends
        // anything after it.
        producer.trySend(emptyList())

        val builder = QueryPurchasesParams.newBuilder()
        builder.setProductType("subs")
        val queryParams = builder.build()

        productRepository.billingClientWrapper.withConnection(QuerySubscriptionsBlock(queryParams, producer))

        producer.awaitClose(DispatchAdapter(producer, 2))
    }
}
