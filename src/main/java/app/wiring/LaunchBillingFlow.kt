/*
 * Suspend block that opens the Play purchase screen for one subscription offer on the given
 * activity. It reads the product details and offer token from SubscriptionProductOffer, builds a
 * list holding a single ProductDetailsParams, and calls launchBillingFlow. The outcome is only
 * logged; it is never returned or thrown.
 */
package app.wiring

import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity as E_2
import billing.SubscriptionProductOffer
import com.android.billingclient.api.BillingFlowParams
import java.util.ArrayList
import com.android.billingclient.api.BillingClient as StoreClient

class LaunchBillingFlow(
    private val subscriptionProductOffer: SubscriptionProductOffer,
    private val activity: E_2
) : suspend (StoreClient) -> Unit {

    override suspend fun invoke(billingClient: StoreClient) {
        val productDetails = subscriptionProductOffer.productDetails
        val offerToken = subscriptionProductOffer.offerIdToken

        // A null, empty or whitespace-only token stops here with a log line, and launchBillingFlow
        // is never reached.
        if (offerToken.isNullOrBlank()) {
            Log.e("BillingRepository", "Invalid offer token for offer: $subscriptionProductOffer")
            return
        }

        try {
            val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            paramsBuilder.setProductDetails(productDetails)
            paramsBuilder.setOfferToken(offerToken)
            // Exactly one product goes into each flow, and the offer token selects which offer of
            // that product is bought.
            val productParams = listOf(paramsBuilder.build())

            val flowBuilder = BillingFlowParams.newBuilder()
            flowBuilder.setProductDetailsParamsList(productParams)
            val flowParams = flowBuilder.build()

            Log.d("BillingRepository", "Launching billing flow with product: ${productDetails.productId}, offer: $offerToken")

            val result = billingClient.launchBillingFlow(activity, flowParams)

            // Any nonzero code is logged with its debug message. The purchase outcome itself
            // arrives later through the client's purchases listener, not here.
            if (result.responseCode != 0) {
                Log.e("BillingRepository", "Error launching billing flow: ${result.debugMessage}")
            } else {
                Log.d("BillingRepository", "Billing flow launched successfully")
            }

        } catch (e: Exception) {
            // Exceptions from the builders or the launch are swallowed, so the calling coroutine
            // carries on.
            Log.e("BillingRepository", "Exception launching billing flow", e)
        }
    }
}
