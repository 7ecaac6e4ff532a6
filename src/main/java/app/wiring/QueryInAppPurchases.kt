/*
 * Producer body for an in-app purchases flow. It first emits an empty list, then runs
 * QueryInAppBlock with "inapp" params through withConnection, and then suspends in awaitClose
 * until the collector cancels.
 */
package app.wiring

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.android.billingclient.api.QueryPurchasesParams

class QueryInAppPurchases(
    private val productRepository: ProductRepository
) : suspend (ProducerScope<List<Purchase>>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<List<Purchase>>) {
        // Sending the empty list first gives collectors a value even if the query fails or never
        // answers.
        producer.trySend(emptyList())

        val builder = QueryPurchasesParams.newBuilder()
        builder.setProductType("inapp")
        val queryParams = builder.build()

        productRepository.billingClientWrapper.withConnection(QueryInAppBlock(queryParams, producer))

        // awaitClose keeps the channel open so the async callback can still send; DispatchAdapter
        // runs when the channel closes.
        producer.awaitClose(DispatchAdapter(producer, 0))
    }
}
