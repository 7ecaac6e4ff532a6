package app.wiring

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.BillingRepository
import com.android.billingclient.api.Purchase

/**
 * The user's purchases and the result of the last purchase flow.
 */
class PurchaseRepository(val repo: BillingRepository) {
    val purchases: LiveData<List<Purchase>> = repo.purchases

    val purchaseResult = MutableLiveData<Any?>(null)
}
