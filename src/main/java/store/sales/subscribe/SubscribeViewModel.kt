/*
 * Holds the subscribe screen's LiveData fields. The store must be a StoreImpl, since construction
 * casts it. storeListener is attached with observeForever in init and detached in onCleared. That
 * pairing matters because observeForever is tied to no lifecycle and would otherwise leave the
 * store holding this view model.
 */
package store.sales.subscribe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.store.BillingSource
import app.store.LoadState
import app.store.StoreImpl
import app.viewmodel.ObserverAdapter

class SubscribeViewModel(store: BillingSource) : ViewModel() {
    val store: BillingSource = store
    private val storeListener = ObserverAdapter(1, this)
    val loadState = MutableLiveData<Any>(LoadState.Loading)
    /**
     * purchaseStatus and subscriptionState read the same store property, so both see the same
     * values.
     */
    val purchaseStatus = (store as StoreImpl).subscriptionState
    val message = MutableLiveData("")
    val messageResId = MutableLiveData(0)
    val navigationEvent = MutableLiveData<Any>()
    val purchaseEvent = MutableLiveData<Any>()
    val isPurchasing = MutableLiveData(false)
    val inventoryState = MutableLiveData<LoadState>(LoadState.Loading)
    val subscriptionState = (store as StoreImpl).subscriptionState
    val showTrialOffer = MutableLiveData(false)
    val showOffer = MutableLiveData(false)
    val price = MutableLiveData("")
    val trialPeriod = MutableLiveData("")
    val isSubscribed = MutableLiveData(false)

    init {
        (store as StoreImpl).loadState.observeForever(storeListener)
    }

    override fun onCleared() {
        (store as StoreImpl).loadState.removeObserver(storeListener)
    }
}
