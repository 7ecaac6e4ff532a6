/*
 * Receives Play Billing results and copies them into the shared state of a StoreImpl. One class
 * serves as the listener for purchase queries, product details, purchase updates and task
 * completion. The mode fixed at construction only matters for purchase queries: 1 fills the in-app
 * map, and any other value fills the subscription map. Product details rebuild the id map and
 * split the configured subscription's offers into available and ineligible lists before loadState
 * becomes Loaded. A successful purchase update starts fresh queries and acknowledges each purchase
 * that is not yet acknowledged.
 */
package app.store

import android.util.Log

import callbacks.AcknowledgeCallback

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsResult
import com.brivinor.R

import app.remoteconfig.RemoteConfigUtils as DynamicConfig

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import offer.PricePhase
import offer.SubscriptionOffer

class StoreCallbacks(val store: StoreImpl, val mode: Int) :
    PurchasesResponseListener,
    ProductDetailsResponseListener,
    OnCompleteListener<Void>,
    PurchasesUpdatedListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>,
    ) {
        when (mode) {
            1 -> {
                // Code 0 is the billing OK response; on any other code the map and state are left
                // as they were.
                if (billingResult.responseCode == 0) {
                    val state = store.subscriptionState
                    val purchasedMap = store.purchasedInApps
                    // Clearing first makes the map hold only this query's purchases. Each purchase
                    // is keyed by its first product id, so a later purchase with the same first id
                    // overwrites an earlier one.
                    purchasedMap.clear()
                    for (purchase in purchases) {
                        purchasedMap[purchase.products[0]] = purchase
                        Log.d("VaultyPurchasedInApp", purchase.products[0])
                    }
                    // State only moves up to Subscribed here. An empty result never moves it back
                    // to NotSubscribed.
                    if (state.value!! != SubscriptionState.Subscribed && purchases.isNotEmpty()) {
                        state.value = SubscriptionState.Subscribed
                    }
                }
            }
            else -> {
                if (billingResult.responseCode == 0) {
                    val state = store.subscriptionState
                    val purchasedMap = store.purchasedSubs
                    purchasedMap.clear()
                    for (purchase in purchases) {
                        purchasedMap[purchase.products[0]] = purchase
                        Log.d("VaultyPurchasedSub", purchase.products[0])
                    }
                    if (state.value!! != SubscriptionState.Subscribed && purchases.isNotEmpty()) {
                        state.value = SubscriptionState.Subscribed
                    }
                }
            }
        }
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsResult: QueryProductDetailsResult,
    ) {
        val productDetailsMap = store.productDetailsById
        val loadState = store.loadState
        val productDetailsList = productDetailsResult.productDetailsList
        // On failure the earlier product map and offer lists are kept, and only loadState changes.
        if (billingResult.responseCode != 0) {
            Log.e("StoreImpl", "Error querying product details: ${billingResult.debugMessage}")
            loadState.postValue(LoadState.Error)
            return
        }
        // An OK response with no products is also reported as Error, before anything is cleared.
        if (productDetailsList.isEmpty()) {
            Log.w("StoreImpl", "No product details returned from Play Store")
            loadState.postValue(LoadState.Error)
            return
        }
        Log.d("StoreImpl", "Successfully queried ${productDetailsList.size} product details")
        // The map is replaced as a whole, so products missing from this response disappear from
        // it.
        productDetailsMap.clear()
        productDetailsList.forEach { pd ->
            productDetailsMap[pd.productId] = pd
        }
        val availableOffers = store.offers
        availableOffers.clear()
        val unavailableOffers = store.ineligibleOffers
        unavailableOffers.clear()
        // The offers come only from the product whose id matches the remote-config subscription
        // id. Other products are stored in the map but produce no offers.
        val configProduct = productDetailsMap[store.subscriptionProductId]
        if (configProduct == null) {
            Log.w(
                "StoreImpl",
                "No ProductDetails for configured subscriptionProductId=${store.subscriptionProductId}; skipping offer preparation",
            )
        } else {
            store.subscriptionProduct.postValue(configProduct)
            configProduct.subscriptionOfferDetails?.forEach { offerDetails ->
                val phases = PricePhase.createVaultyPricingPhaseList(offerDetails.pricingPhases)
                val offer = SubscriptionOffer(offerDetails.offerToken, phases)
                // Take an offer whose phases have phaseType values 0 and 2: it goes to
                // ineligibleOffers. An offer with no phases, or with only zero-valued phases, is
                // added to the available list.
                if (phases.isNotEmpty() && phases.any { it.phaseType.value != 0 }) {
                    unavailableOffers.add(offer)
                } else {
                    availableOffers.add(offer)
                }
            }
        }
        // Loaded is posted even when the configured product was missing, in which case both offer
        // lists stay empty.
        loadState.postValue(LoadState.Loaded)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        val connectionRetries = store.connectionRetries
        val subscriptionState = store.subscriptionState
        // The counter rises on every update, whether it succeeded or failed. Because value is set
        // directly, this runs under LiveData's main-thread rule.
        connectionRetries.value = (connectionRetries.value ?: 0) + 1

        // Success needs both an OK code and at least one purchase. An OK code with a null or empty
        // list sets Error.
        if (billingResult.responseCode == 0 && !purchases.isNullOrEmpty()) {
            store.queryInAppPurchases()
            store.querySubscriptionPurchases()
            store.queryProductDetails()
            subscriptionState.value = SubscriptionState.Subscribed
            purchases.forEach { purchase ->
                if (purchase != null) {
                    // Acknowledgement is sent only for unacknowledged purchases, identified by
                    // their purchase token.
                    if (!purchase.isAcknowledged) {
                        val token = purchase.purchaseToken
                        store.billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder().apply {
                                setPurchaseToken(token)
                            }.build(),
                            AcknowledgeCallback(purchase, store, purchase, 4),
                        )
                    }
                }
            }
        } else {
            subscriptionState.value = SubscriptionState.Error
        }
    }

    // Reloads the subscription product id once the dynamic config task has completed
    override fun onComplete(it: Task<Void>) {
        Log.d("StoreImpl", "call DynamicConfig onCompleteListener to load product id")
        // The task's success is not checked, so the id is read again even after a failed fetch.
        store.subscriptionProductId = DynamicConfig.getString(store.context, R.string.subscription_product_id)
        Log.d("StoreImpl", "subscriptionProductId: ${store.subscriptionProductId}")
    }
}
