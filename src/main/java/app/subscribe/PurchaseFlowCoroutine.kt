/*
 * Starts a subscription purchase for the view model's currently chosen offer by handing a
 * billing-flow request to the billing client, unless the activity is already finishing.
 */
package app.subscribe

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.wiring.LaunchBillingFlow

class PurchaseFlowCoroutine(private val viewModel: SubscribeViewModel, val activity: FragmentActivity) {
    suspend fun purchase() {
        // Throws if no offer has been selected yet.
        val product = viewModel.mutableProducts.value!!
        Log.d("ProductRepository", "Purchasing subscription: ${product.productDetails.productId}")
        val billingRepository = viewModel.productRepository.billingRepository
        if (activity.isFinishing) {
            Log.w("BillingRepository", "Cannot launch billing flow: Activity is null or finishing")
        } else {
            billingRepository.billingClient.execute(LaunchBillingFlow(product, activity))
        }
    }
}
