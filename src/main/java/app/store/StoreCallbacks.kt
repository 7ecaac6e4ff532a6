package app.store

import Z4.l_2
import Z4.m_2
import Z4.o_2

import android.util.Log

import callbacks.AcknowledgeCallback

import com.android.billingclient.api.Purchase
import com.brivinor.R

import config.DynamicConfig

import offer.PricePhase
import offer.SubscriptionOffer

import q7.c_2
import q7.g_2

class StoreCallbacks(val store: StoreImpl, val mode: Int) :
    o_2,
    m_2,
    c_2,
    l_2 {
    override fun a(
        billingResult: Z4.f_2,
        purchases: MutableList<Purchase>,
    ) {
        when (mode) {
            1 -> {
                if (billingResult.a == 0) {
                    val state = store.subscriptionState
                    val purchasedMap = store.purchasedInApps
                    purchasedMap.clear()
                    for (purchase in purchases) {
                        purchasedMap[purchase.a()[0]] = purchase
                        Log.d("VaultyPurchasedInApp", purchase.a()[0])
                    }
                    if (state.value!! != SubscriptionState.Subscribed && purchases.isNotEmpty()) {
                        state.value = SubscriptionState.Subscribed
                    }
                }
            }
            else -> {
                if (billingResult.a == 0) {
                    val state = store.subscriptionState
                    val purchasedMap = store.purchasedSubs
                    purchasedMap.clear()
                    for (purchase in purchases) {
                        purchasedMap[purchase.a()[0]] = purchase
                        Log.d("VaultyPurchasedSub", purchase.a()[0])
                    }
                    if (state.value!! != SubscriptionState.Subscribed && purchases.isNotEmpty()) {
                        state.value = SubscriptionState.Subscribed
                    }
                }
            }
        }
    }

    override fun b(
        billingResult: Z4.f_2,
        productDetailsResult: C3.f_2,
    ) {
        val productDetailsMap = store.productDetailsById
        val loadState = store.loadState
        val productDetailsList = productDetailsResult.b
        if (billingResult.a != 0) {
            Log.e("StoreImpl", "Error querying product details: ${billingResult.c}")
            loadState.postValue(LoadState.Error)
            return
        }
        if (productDetailsList.isEmpty()) {
            Log.w("StoreImpl", "No product details returned from Play Store")
            loadState.postValue(LoadState.Error)
            return
        }
        Log.d("StoreImpl", "Successfully queried ${productDetailsList.size} product details")
        productDetailsMap.clear()
        productDetailsList.forEach { pd ->
            productDetailsMap[pd.c] = pd
        }
        val availableOffers = store.offers
        availableOffers.clear()
        val unavailableOffers = store.ineligibleOffers
        unavailableOffers.clear()
        val configProduct = productDetailsMap[store.subscriptionProductId]
        if (configProduct == null) {
            Log.w(
                "StoreImpl",
                "No ProductDetails for configured subscriptionProductId=${store.subscriptionProductId}; skipping offer preparation",
            )
        } else {
            store.subscriptionProduct.postValue(configProduct)
            configProduct.i?.forEach { offerDetails ->
                val phases = PricePhase.createVaultyPricingPhaseList(offerDetails.b)
                val offer = SubscriptionOffer(offerDetails.a, phases)
                if (phases.isNotEmpty() && phases.any { it.phaseType.value != 0 }) {
                    unavailableOffers.add(offer)
                } else {
                    availableOffers.add(offer)
                }
            }
        }
        loadState.postValue(LoadState.Loaded)
    }

    override fun g(
        billingResult: Z4.f_2,
        purchases: List<Purchase>?,
    ) {
        val connectionRetries = store.connectionRetries
        val subscriptionState = store.subscriptionState
        connectionRetries.value = (connectionRetries.value ?: 0) + 1

        if (billingResult.a == 0 && !purchases.isNullOrEmpty()) {
            store.queryInAppPurchases()
            store.querySubscriptionPurchases()
            store.queryProductDetails()
            subscriptionState.value = SubscriptionState.Subscribed
            purchases.forEach { purchase ->
                if (purchase != null) {
                    val json = purchase.c
                    if (!json.optBoolean("acknowledged", true)) {
                        val token = json.optString("token", json.optString("purchaseToken"))
                        if (token == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        store.billingClient.a(
                            B8.a_2(7).apply {
                                q = token
                            },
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
    override fun j(it: g_2) {
        Log.d("StoreImpl", "call DynamicConfig onCompleteListener to load product id")
        store.subscriptionProductId = DynamicConfig.getString(store.context, R.string.subscription_product_id)
        Log.d("StoreImpl", "subscriptionProductId: ${store.subscriptionProductId}")
    }
}
