package billing

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.asLiveData
import app.prefs.SwitchedLambda
import app.wiring.BillingClientWrapper
import app.wiring.ProductRepository
import app.wiring.QuerySubscriptionProducts
import kotlinx.coroutines.flow.callbackFlow
import retry.RetryBackoff

/**
 * The Play billing state of the subscription screens: the offers of the subscription products
 * (the purchases are PurchaseRepository's). The offers are queried from the billing client while someone
 * observes them (SwitchedLambda case 2 turns the products into offers); without a billing service
 * they stay unset.
 */
class BillingRepository(
    val wrapper: BillingClientWrapper,
    val backoff: RetryBackoff
) {
    /**
     * The client as the purchase flow runs blocks on it: once connected.
     */
    val billingClient: BillingClientWrapper
        get() = wrapper

    val subscriptionOffers = MediatorLiveData<List<SubscriptionProductOffer>>()

    init {
        val productDetails = callbackFlow(QuerySubscriptionProducts(ProductRepository(this))).asLiveData()
        subscriptionOffers.addSource(productDetails, SwitchedLambda(2, this)::invoke)
    }
}
