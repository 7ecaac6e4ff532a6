package app.wiring

import androidx.lifecycle.LiveData
import billing.BillingRepository
import billing.SubscriptionProductOffer
import com.android.billingclient.api.QueryProductDetailsParams
import com.brivinor.di.billing.VaultyProduct

/**
 * The subscription products that the store screens offer.
 */
class ProductRepository(val repo: BillingRepository) {
    val billingRepository: BillingRepository = repo

    val billingClientWrapper: BillingClientWrapper
        get() = repo.wrapper

    val productList: List<QueryProductDetailsParams.Product> = VaultyProduct.listStorePremiumSubscriptionProducts()

    val products: LiveData<List<SubscriptionProductOffer>> = repo.subscriptionOffers
}
