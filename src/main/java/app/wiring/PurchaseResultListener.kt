/*
 * Adapts Play Billing query callbacks to a coroutine producer. Purchase query results are sent as
 * the raw purchase list, and product details as a map keyed by product ID. Both paths send only
 * when the response code is 0 and only log otherwise, so on a failed query collectors get nothing
 * new. trySend never suspends inside the callback; if the channel is full or closed, the item is
 * dropped.
 */
package app.wiring

import android.util.Log
import com.android.billingclient.api.Purchase
import java.util.LinkedHashMap
import kotlinx.coroutines.channels.ProducerScope
import com.android.billingclient.api.ProductDetails as ProductInfo
import com.android.billingclient.api.ProductDetailsResponseListener as ProductsListener
import com.android.billingclient.api.PurchasesResponseListener as PurchasesListener
import com.android.billingclient.api.BillingResult as StoreResult
import com.android.billingclient.api.QueryProductDetailsResult as ProductInfoResult

class PurchaseResultListener(
    private val producer: ProducerScope<*>,
    private val responseType: Int
) : PurchasesListener, ProductsListener {

    @Suppress("UNCHECKED_CAST")
    override fun onQueryPurchasesResponse(billingResult: StoreResult, list: List<Purchase>?) {
        // responseType changes only the log text: 0 means in-app, and any other value means
        // subscriptions. Both branches send the same way.
        when (responseType) {
            0 -> {
                // In-app purchases
                if (billingResult.responseCode == 0) {
                    // On code 0 the list is sent as is, and a null list throws at the !! assertion
                    // inside the billing callback.
                    Log.d("BillingRepository", "Got in-app purchases: $list")
                    (producer as ProducerScope<Any?>).trySend(list!!)
                } else {
                    Log.d("BillingRepository", "billingResult.responseCode: ${billingResult.responseCode}")
                }
            }
            else -> {
                // Subscriptions
                if (billingResult.responseCode == 0) {
                    Log.d("BillingRepository", "Got subscriptions: $list")
                    (producer as ProducerScope<Any?>).trySend(list!!)
                } else {
                    Log.d("BillingRepository", "billingResult.responseCode: ${billingResult.responseCode}")
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onProductDetailsResponse(billingResult: StoreResult, productDetailsResult: ProductInfoResult) {
        if (billingResult.responseCode == 0) {
            val productDetailsList = productDetailsResult.productDetailsList
            // LinkedHashMap keeps the order the library returned. A repeated product ID keeps its
            // first position but the last details; for example, [A, B, A'] gives {A: A', B}.
            val simpleMap = LinkedHashMap<String, ProductInfo>()
            for (details in productDetailsList) {
                simpleMap[details.productId] = details
            }
            // The producer's element type is erased, so the unchecked cast lets the map be sent
            // whatever type the producer was declared with.
            Log.d("BillingRepository", "Got subscription products: $productDetailsResult")
            (producer as ProducerScope<Any?>).trySend(simpleMap)
        } else {
            Log.d("BillingRepository", "Error getting subscription products: ${billingResult.debugMessage}")
        }
    }
}
