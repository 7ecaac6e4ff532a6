package app.wiring

import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.E_2
import billing.SubscriptionProductOffer
import com.google.android.gms.internal.measurement.z1_2
import java.util.ArrayList
import options.FlowOptions
import params.FlowParamsBuilder
import params.ProductParamsBuilder
import playbilling.ProductParams
import playbilling.StoreClient

class LaunchBillingFlow(
    private val subscriptionProductOffer: SubscriptionProductOffer,
    private val activity: E_2
) : suspend (StoreClient) -> Unit {

    override suspend fun invoke(billingClient: StoreClient) {
        val productDetails = subscriptionProductOffer.productDetails
        val offerToken = subscriptionProductOffer.offerIdToken

        // A blank token logs and returns without launching, so the emptiness check below never
        // fires from this path.
        if (offerToken.isBlank()) {
            Log.e("BillingRepository", "Invalid offer token for offer: $subscriptionProductOffer")
            return
        }

        try {
            val paramsBuilder = ProductParamsBuilder(13, false)
            paramsBuilder.productDetails = productDetails
            // A one-time offer token is set here, but the subscription offer token set below
            // always replaces it.
            if (productDetails.oneTimeOffer() != null) {
                val oneTimeOfferToken = productDetails.oneTimeOffer().offerToken
                if (oneTimeOfferToken != null) {
                    paramsBuilder.offerToken = oneTimeOfferToken
                }
            }
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            paramsBuilder.offerToken = offerToken
            // A null productDetails throws here, and the catch below logs it instead of letting it
            // propagate.
            if (paramsBuilder.productDetails == null) {
                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            }

            val productParams = z1_2.F(ProductParams(paramsBuilder))

            val flowBuilder = FlowParamsBuilder(13, false)
            val flowOptions = FlowOptions(5)
            flowOptions.enabled = true
            flowBuilder.options = flowOptions
            flowBuilder.productParamsList = ArrayList(productParams)
            val flowParams = flowBuilder.build()

            Log.d("BillingRepository", "Launching billing flow with product: ${productDetails.productId}, offer: $offerToken")

            // A non-zero response code is only logged. This method never reports launch failure to
            // its caller.
            val result = billingClient.launchBillingFlow(activity, flowParams)

            if (result.responseCode != 0) {
                Log.e("BillingRepository", "Error launching billing flow: ${result.debugMessage}")
            } else {
                Log.d("BillingRepository", "Billing flow launched successfully")
            }

        } catch (e: Exception) {
            Log.e("BillingRepository", "Exception launching billing flow", e)
        }
    }
}
