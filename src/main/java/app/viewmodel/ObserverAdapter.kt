/*
 * Routes LiveData changes by kind: 0 forwards the value to a SwitchedLambda, 1 turns an inventory
 * LoadState into the subscribe screen's offer, price and subscription values, and any other kind
 * swaps the media pager's list. The target's type must match the kind, or the cast throws
 * ClassCastException.
 */
package app.viewmodel

import androidx.lifecycle.Observer
import app.media3.ItemQuery
import app.prefs.SwitchedLambda
import app.store.LoadState
import app.store.StoreImpl
import app.store.SubscriptionState
import com.brivinor.media.pager.MediaPagerViewModel
import store.sales.subscribe.SubscribeViewModel

class ObserverAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Observer<Any?> {

    override fun onChanged(it: Any?) {
        when (kind) {
            0 -> (target as SwitchedLambda).invoke(it)
            1 -> {
                val viewModel = target as SubscribeViewModel
                val inventoryState = it as LoadState
                val store = viewModel.store
                // Stored first because every flag below reads inventoryState back rather than
                // using the local value.
                viewModel.inventoryState.value = inventoryState
                // Only Loaded recomputes the flags; other states just update inventoryState. A
                // null subscriptionState counts as NotSubscribed, so a trial offer with no state
                // yet gives showTrialOffer true and showOffer false.
                if (inventoryState == LoadState.Loaded) {
                    // Trial offer: inventory loaded, not subscribed and the offer has a trial
                    viewModel.showTrialOffer.value =
                        (viewModel.inventoryState.value ?: LoadState.Loading) == LoadState.Loaded &&
                            (viewModel.subscriptionState.value ?: SubscriptionState.NotSubscribed) == SubscriptionState.NotSubscribed &&
                            (store as StoreImpl).offer()?.hasTrial() == true
                    // Regular offer: inventory loaded, not subscribed and no trial available
                    viewModel.showOffer.value =
                        (viewModel.inventoryState.value ?: LoadState.Loading) == LoadState.Loaded &&
                            (viewModel.subscriptionState.value ?: SubscriptionState.NotSubscribed) == SubscriptionState.NotSubscribed &&
                            (store as StoreImpl).offer()?.hasTrial() != true
                    val storeImpl = store as StoreImpl
                    val offer = storeImpl.offer()
                    if (offer != null) {
                        // The price comes from the first phase that is not a trial.
                        val regularPhase = offer.phases.firstOrNull { phase -> !phase.isTrial }
                        viewModel.price.value = regularPhase!!.price.formattedPrice
                    }
                    val trialOffer = storeImpl.offer()
                    if (trialOffer != null) {
                        val trialPhase = trialOffer.phases.firstOrNull { phase -> phase.isTrial }
                        // Without a trial phase, trialPeriod keeps whatever value it had.
                        if (trialPhase != null) {
                            viewModel.trialPeriod.value = trialPhase.trial.period
                        }
                    }
                    // Any subscription state other than NotSubscribed counts as subscribed, but
                    // only once inventory is loaded.
                    viewModel.isSubscribed.value =
                        (viewModel.inventoryState.value ?: LoadState.Loading) == LoadState.Loaded &&
                            (viewModel.subscriptionState.value ?: SubscriptionState.NotSubscribed) != SubscriptionState.NotSubscribed
                }
            }
            else -> {
                val newValue = it as ItemQuery?
                val pagerViewModel = target as MediaPagerViewModel
                // Detaches from the old list before replacing it, so the old list no longer
                // notifies this view model.
                pagerViewModel.unregisterDataSetObserver()
                pagerViewModel.cachedList = newValue
                pagerViewModel.updateMediaIfReady()
                val state = pagerViewModel.uiState
                // copy keeps the other UI state fields and replaces only mediaList.
                state.value = state.value.copy(mediaList = newValue)
                if (newValue != null) {
                    pagerViewModel.registerDataSetObserver(newValue)
                }
            }
        }
    }
}
