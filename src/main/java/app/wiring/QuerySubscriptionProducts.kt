/*
 * Producer body that queries product details for the repository's product list and emits them,
 * through PurchaseResultListener, as a map keyed by product ID. The query goes through
 * withConnection, so it runs now or after a connection is made, and awaitClose keeps the channel
 * open for the callback's send.
 */
package app.wiring

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.android.billingclient.api.ProductDetails as ProductInfo
import com.android.billingclient.api.QueryProductDetailsParams

class QuerySubscriptionProducts(
    private val productRepository: ProductRepository
) : suspend (ProducerScope<Map<String, ProductInfo>>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<Map<String, ProductInfo>>) {
        val productList = productRepository.productList
        val paramsBuilder = QueryProductDetailsParams.newBuilder()

        paramsBuilder.setProductList(productList)
        // The emptiness check comes after setProductList but before build, so an empty list throws
        // IllegalArgumentException and nothing is queried or emitted.
        if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }

        val params = paramsBuilder.build()
        val callback = PurchaseResultListener(producer, 1)

        Log.d("BillingRepository", "Querying subscription products: $productList")

        productRepository.billingClientWrapper.withConnection(QueryProductsBlock(params, callback))

        producer.awaitClose(DispatchAdapter(producer, 1))
    }
}
