package app.wiring

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import billing.BillingRepository
import billing.TimedPurchasesResult
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * The user's purchases and the result of the last purchase flow. The in-app purchases
 * (primarySource) and the subscriptions (secondarySource) are queried from the billing client while
 * someone observes them, and again after a purchase flow ends with a purchase.
 */
class PurchaseRepository(val repo: BillingRepository) {
    private val queries = ProductRepository(repo)

    private val refresh = MutableLiveData(0)

    val primarySource: LiveData<List<Purchase>> =
        refresh.switchMap { callbackFlow(QueryInAppPurchases(queries)).asLiveData() }

    val secondarySource: LiveData<List<Purchase>> =
        refresh.switchMap { callbackFlow(QuerySubscriptionPurchases(queries)).asLiveData() }

    /**
     * All purchases, in-app first.
     */
    val purchases: LiveData<List<Purchase>> = MediatorLiveData<List<Purchase>>().apply {
        val both = { _: List<Purchase>? ->
            value = primarySource.value.orEmpty() + secondarySource.value.orEmpty()
        }
        addSource(primarySource, both)
        addSource(secondarySource, both)
    }

    /**
     * Whether the user bought anything, in-app or as a subscription.
     */
    val emptyState = MediatorLiveData<Boolean>().apply {
        addSource(primarySource, EmptyStateUpdater(this@PurchaseRepository, 0))
        addSource(secondarySource, EmptyStateUpdater(this@PurchaseRepository, 1))
    }

    val hasItems = MediatorLiveData<Boolean>().apply {
        addSource(purchases, EmptyStateUpdater(this@PurchaseRepository, 2))
    }

    /**
     * The end of the last purchase flow (a TimedPurchasesResult), null before any.
     */
    val purchaseResult = MutableLiveData<Any?>(null)

    init {
        val wrapper = repo.wrapper
        wrapper.scope.launch {
            wrapper.purchaseFlow.collect { event ->
                @Suppress("UNCHECKED_CAST")
                val pair = event as Pair<BillingResult, List<Purchase>>
                val (result, list) = pair
                purchaseResult.postValue(TimedPurchasesResult(PurchasesResult(result, list)))
                if (result.responseCode == 0 && list.isNotEmpty()) {
                    refresh.postValue((refresh.value ?: 0) + 1)
                }
            }
        }
    }
}
