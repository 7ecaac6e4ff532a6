/*
 * Holds observable state for a subscription screen: status comes straight from the Store, the
 * other fields are mutable, and one listener is hooked to the store's events on creation and
 * unhooked when cleared.
 */
package com.brivinor.store.sales

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import billing.Store
import observers.ViewModelListener

class SubscribeViewModel(
    val store: Store
) : ViewModel() {

    /**
     * Kept as a field so the same instance can be unregistered later.
     */
    val listener = ViewModelListener(this)

    /**
     * Starts as Loading until something sets it.
     */
    val loadState = MutableLiveData<Store.LoadState>(Store.LoadState.Loading)

    val stateData: LiveData<Store.Status> = store.status()

    val text = MutableLiveData("")

    val count = MutableLiveData(0)

    val errorFlag = MutableLiveData<Boolean>()

    val successFlag = MutableLiveData<Boolean>()

    val activeFlag = MutableLiveData(false)

    init {
        // Registered for the whole lifetime of the view model, removed in onCleared
        store.events().register(listener)
    }

    public override fun onCleared() {
        store.events().unregister(listener)
    }
}
