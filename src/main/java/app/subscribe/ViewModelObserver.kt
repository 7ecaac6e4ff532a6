/*
 * Applies one upstream LiveData value to the subscribe view model, and the kind number set in
 * SubscribeViewModel's init decides how: 0 is an offer, 1 a load state, 2 a purchase result, 3 a
 * selected id, and any other number a product list. Offer and load-state updates recompute the
 * visible offer flags. Purchase results set the message and success flag, and id or list changes
 * select a new offer.
 */
package app.subscribe

import android.util.Log
import app.store.LoadState
import billing.SubscriptionProductOffer
import billing.TimedPurchasesResult
import java.util.concurrent.TimeUnit

class ViewModelObserver(private val viewModel: SubscribeViewModel, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
            // Non-null cast, so a null offer reaching this observer throws.
            val offer = value as SubscriptionProductOffer
            viewModel.screenState.value = viewModel.screenState.value?.copy(
                offerPrice = offer.findTrialPhase().third.formattedPrice,
                trialLength = offer.getNonTrialCycleCount(),
                displayTrialOffer = offer.hasTrialPhase && viewModel.loadState.value == LoadState.Loaded,
                displayNonTrialOffer = !offer.hasTrialPhase && viewModel.loadState.value == LoadState.Loaded,
            )
        }
            1 -> {
            // Does nothing while no offer is selected; loading is shown only for a Loading value.
            when (val loadState = value as LoadState) {
                else -> viewModel.products.value?.let { product ->
                    viewModel.screenState.value = viewModel.screenState.value?.copy(
                        displayTrialOffer = product.hasTrialPhase && loadState == LoadState.Loaded,
                        displayNonTrialOffer = !product.hasTrialPhase && loadState == LoadState.Loaded,
                        displayLoading = loadState == LoadState.Loading,
                        displayError = loadState == LoadState.Error,
                    )
                }
            }
        }
            2 -> {
            val result = value as TimedPurchasesResult?
            val currentTime = System.currentTimeMillis()
            // Counts only results younger than five seconds; older or null ones clear the message,
            // so a stale result that LiveData replays to a new observer is not shown again.
            if (result != null && (currentTime - result.time) < TimeUnit.SECONDS.toMillis(5)) {
                Log.d("SubViewModel", "purchaseResult: $result")
                val responseCode = result.purchaseResult.billingResult.responseCode
                viewModel.screenState.value = viewModel.screenState.value?.copy(
                    purchaseErrorMessage = when (responseCode) {
                        // Response code 0 also gets a message, and it is the only code that marks
                        // success.
                        0 -> 2132017960
                        1 -> 2132017958
                        7 -> 2132017956
                        else -> 2132017957
                    },
                    purchaseSuccess = responseCode == 0,
                )
            } else {
                viewModel.screenState.value = viewModel.screenState.value?.copy(
                    purchaseErrorMessage = null,
                    purchaseSuccess = false,
                )
            }
        }
            3 -> {
            val selectedProductId = value as String?
            val products = viewModel.productRepository.products.value
            // No offer is chosen until the repository has delivered its product list.
            if (products != null) {
                viewModel.mutableProducts.value = SubscribeViewModel.selectBestProduct(selectedProductId!!, products)
            }
        }
            else -> {
            val productsModel = value as List<SubscriptionProductOffer>?
            if (productsModel != null) {
                // Assumes a selected id is set, which init does before adding this source.
                viewModel.mutableProducts.value = SubscribeViewModel.selectBestProduct(viewModel.selectedProductId.value!!, productsModel)
            }
        }
        }
    }
}
