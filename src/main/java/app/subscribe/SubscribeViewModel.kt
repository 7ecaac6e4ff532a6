/*
 * Holds the subscribe screen's data: it picks one offer from the repository's products for the
 * selected product id, then folds that offer, its load state and recent purchase results into a
 * single screen state. Each upstream LiveData is wired in init to a ViewModelObserver, and that
 * observer's kind number decides how the value is applied.
 */
package app.subscribe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.fragment.app.FragmentActivity
import app.store.ProductId
import app.store.LoadState
import app.wiring.ProductRepository
import app.wiring.PurchaseRepository
import billing.SubscriptionProductOffer

class SubscribeViewModel(
    val productRepository: ProductRepository,
    purchaseRepository: PurchaseRepository,
) : ViewModel() {

    val mutableProducts = MediatorLiveData<SubscriptionProductOffer?>()
    /**
     * Same instance as mutableProducts, so a write through either name is seen by both.
     */
    val products: MediatorLiveData<SubscriptionProductOffer?> = mutableProducts

    val screenState = MediatorLiveData<SubscribeScreenState>()
    val selectedProductId = MutableLiveData<String>()
    /**
     * A null offer or a nonzero error gives Error, so this mapping never yields Loading.
     */
    val loadState: LiveData<LoadState> = products.map {
        when {
            it == null -> LoadState.Error
            it.error != 0 -> LoadState.Error
            else -> LoadState.Loaded
        }
    }

    val title = MutableLiveData<String>()

    /**
     * The price of the selected offer's paid phase.
     */
    val price: LiveData<String> = screenState.map { it.offerPrice }

    /**
     * The selected offer, null until the offers have loaded.
     */
    val product: LiveData<SubscriptionProductOffer?> = products

    suspend fun launchBillingFlow(activity: FragmentActivity) = PurchaseFlowCoroutine(this, activity).purchase()


    init {
        // The screen offers the first premium subscription.
        selectedProductId.value = ProductId.VaultyPremium10.sku

        // Starts with loading shown and every offer, error and purchase flag off.
        screenState.value = SubscribeScreenState("", 0, false, false, true, false, null, false)

        screenState.addSource(products, ViewModelObserver(this, 0)::invoke)

        screenState.addSource(loadState, ViewModelObserver(this, 1)::invoke)

        screenState.addSource(purchaseRepository.purchaseResult, ViewModelObserver(this, 2)::invoke)

        // A change to either the selected id or the repository list re-runs selectBestProduct.
        products.addSource(selectedProductId, ViewModelObserver(this, 3)::invoke)

        products.addSource(productRepository.products, ViewModelObserver(this, 4)::invoke)
    }

    companion object {
        /**
         * Keeps offers with the given id whose trial phase period is exactly 0 years, 1 month and
         * 0 days, then returns the one with the most non-trial cycles; throws if none match.
         */
        fun selectBestProduct(
            selectedProductId: String,
            products: List<SubscriptionProductOffer>,
        ): SubscriptionProductOffer {
            return products.filter {
                it.productDetails.productId == selectedProductId
            }.filter {
                it.findTrialPhase().second.years == 0 &&
                    it.findTrialPhase().second.months == 1 &&
                    it.findTrialPhase().second.days == 0
            }.maxBy {
                it.getNonTrialCycleCount()
            }
        }
    }

}
