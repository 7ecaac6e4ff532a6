/*
 * Builds the subscription screen's state from three inputs: a chosen product id, the repository's
 * subscription list and recent purchase results. _product is resolved again whenever either the id
 * or the subscription list changes. loadState follows _product, and uiState merges _product,
 * loadState and purchase results into one UiState. Each source copies only its own fields onto the
 * current UiState, so the value seeded in init must exist before any source fires.
 */
package com.brivinor.store

import android.util.Log
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.android.billingclient.api.BillingClient
import com.wellenor.vaultyfree.R
import products.Product
import repository.ProductRepository
import repository.PurchaseRepository
import state.DataState.LoadState
import ui.UiState
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SubViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    purchaseRepository: PurchaseRepository,
) : ViewModel() {

    private val _product = MediatorLiveData<Product>()
    val product: MediatorLiveData<Product> = _product

    val uiState = MediatorLiveData<UiState>()

    val productId = MutableLiveData<String>()
    private val loadState =
        product.map {
            when (it) {
                null -> LoadState.Loading
                else -> LoadState.Loaded
            }
        }

    init {
        // This seed is needed because every later update uses copy on the current value, which
        // does nothing while the value is null.
        uiState.value = UiState()

        uiState.addSource(_product) {
            // The value read here may not yet reflect this product; the loadState source below
            // sets the month and year flags again when it emits.
            val hasProduct = loadState.value == LoadState.Loaded
            uiState.value = uiState.value?.copy(
                price = it.offer.nonTrialPhase.formattedPrice,
                duration = it.duration,
                hasMonths = it.isMonthly && hasProduct,
                hasYears = !it.isMonthly && hasProduct
            )
        }
        uiState.addSource(loadState) {
            val selectedProduct = _product.value ?: return@addSource
            uiState.value = uiState.value?.copy(
                hasMonths = selectedProduct.isMonthly && it == LoadState.Loaded,
                hasYears = !selectedProduct.isMonthly && it == LoadState.Loaded,
                isLoading = it == LoadState.Loading,
                isLoadingError = it == LoadState.Error
            )
        }

        uiState.addSource(purchaseRepository.purchaseResults) {
            // Only results newer than 5 seconds apply. A result stamped 3000 ms ago updates the
            // state; one stamped 6000 ms ago, or a null result, goes to the branch that clears the
            // result.
            it?.takeIf { System.currentTimeMillis() - it.timestamp < TimeUnit.SECONDS.toMillis(5) }?.apply {
                Log.d("SubViewModel", "purchaseResult: $this")
                uiState.value = uiState.value?.copy(
                    isSuccessful = result.billingResult.responseCode == BillingClient.BillingResponseCode.OK,
                    resultMessage = when (result.billingResult.responseCode) {
                        // Success is counted only for OK; any code not listed gets the generic
                        // billing error message.
                        BillingClient.BillingResponseCode.OK -> R.string.subscription_success_message
                        BillingClient.BillingResponseCode.USER_CANCELED -> R.string.subscription_error_message_canceled
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.subscription_error_message_already_owned
                        else -> R.string.subscription_error_message_billing_error
                    }
                )
            } ?: run {
                // This clears the result so an old purchase outcome is not shown again.
                uiState.value = uiState.value?.copy(
                    resultMessage = null,
                    isSuccessful = false
                )
            }
        }

        _product.addSource(productId) { pId ->
            productRepository.subscriptions.value?.let { products ->
                _product.value = pickProduct(pId, products)
            }
        }

        _product.addSource(productRepository.subscriptions) {
            it?.let {
                // productId must be set before the subscriptions emit a non-null list, otherwise
                // the !! throws.
                val id = productId.value!!
                _product.value = pickProduct(id, it)
            }
        }
    }

    // Among the offers of the given product billed for one month, picks the one with the largest duration
    private fun pickProduct(productId: String, products: List<Product>): Product {
        // maxBy throws NoSuchElementException when no product passes both filters, and the
        // exception comes out of the addSource callbacks above.
        return products
            .filter { it.rawPrice.productId == productId }
            .filter {
                // Only an offer billed every exactly one month passes; a yearly or three-month
                // period is dropped.
                it.offer.billingPeriod.years == 0 &&
                    it.offer.billingPeriod.months == 1 &&
                    it.offer.billingPeriod.days == 0
            }
            .maxBy { it.duration }
    }
}
