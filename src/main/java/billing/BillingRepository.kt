package billing

import androidx.lifecycle.MutableLiveData
import app.wiring.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import retry.RetryBackoff

/**
 * The Play billing state of the subscription screens: the offers of the subscription products and
 * the purchases of the user. Both start empty and are filled from the billing client once it
 * connects; without a billing service they stay empty (nothing bought).
 */
class BillingRepository(
    val wrapper: BillingClientWrapper,
    val backoff: RetryBackoff
) {
    val billingClient: BillingClient
        get() = wrapper.billingClient

    val subscriptionOffers = MutableLiveData<List<SubscriptionProductOffer>>(emptyList())

    val purchases = MutableLiveData<List<Purchase>>(emptyList())
}
