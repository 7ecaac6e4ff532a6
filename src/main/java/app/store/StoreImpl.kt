/*
 * Owns the Play Billing client and the state other code reads: product details, subscription
 * offers, purchased in-app and subscription maps, and LiveData for load and subscription status.
 * Construction builds the client with a StoreCallbacks purchase listener and starts a
 * remote-config fetch, whose completion reloads the subscription product id. It then opens a
 * billing connection. The query methods hand their results to StoreCallbacks instances, which fill
 * the maps and lists here. When the client is not ready, they start a connection through
 * runWhenConnected.
 */
package app.store

import billing.analytics.PurchaseBundleFactory

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.brivinor.R
import com.brivinor.di.billing.VaultyProduct
import com.brivinor.lightspeed.StoragePaths

import app.ads.BillingState
import app.ads.LicenseState
import app.remoteconfig.RemoteConfigUtils
import app.remoteconfig.RemoteConfigUtils as DynamicConfig

import connection.BillingConnectionListener

import observer.AppLifecycleObserver

import offer.SubscriptionOffer

class StoreImpl(
    val context: Context,
    lifeCycleObserver: AppLifecycleObserver,
    val storeAnalytics: PurchaseBundleFactory,
) : BillingSource, BillingState, LicenseState {
    /**
     * This is read once at construction and reassigned when the remote-config fetch completes.
     */
    var subscriptionProductId = DynamicConfig.getString(context, R.string.subscription_product_id)
    /**
     * The insertion-ordered map is keyed by product id and rebuilt on each successful
     * product-details response.
     */
    val productDetailsById = LinkedHashMap<String, ProductDetails>()
    val billingClient: BillingClient
    val offers = ArrayList<SubscriptionOffer>()
    val ineligibleOffers = ArrayList<SubscriptionOffer>()
    val purchasedInApps = LinkedHashMap<String, Purchase>()
    val purchasedSubs = LinkedHashMap<String, Purchase>()
    /**
     * This counts purchase updates received by StoreCallbacks, starting at 0.
     */
    val connectionRetries = MutableLiveData(0)
    @JvmField
    val loadState = MutableLiveData(LoadState.Loading)
    val subscriptionProduct = MutableLiveData<ProductDetails?>(null)
    val subscriptionState = MutableLiveData(SubscriptionState.NotSubscribed)

    init {
        val builder = BillingClient.newBuilder(context)
        builder.setListener(StoreCallbacks(this, 0))
        // Pending purchases are enabled for one-time products only.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        billingClient = builder.build()

        // Reload the product id from DynamicConfig once its task has completed
        val task = StoreCallbacks(this, 2)
        // fetch takes a minimum fetch interval in seconds, here 3600.
        val fetchTask = RemoteConfigUtils.getRemoteConfig().firebaseConfig.fetch(3600L)
        // An already completed task is passed straight to onComplete, because a listener added
        // afterwards is not relied on here.
        if (fetchTask.isComplete) {
            task.onComplete(fetchTask)
        } else {
            fetchTask.addOnCompleteListener(task)
        }

        runWhenConnected(this, BillingAction(this, 0))
    }

    fun selectOffer(): SubscriptionOffer? {
        // Suppose offers holds A and B, and only B is preferred: B is returned. If neither is
        // preferred, A is returned. If the list is empty, the result is null.
        return offers.firstOrNull { it.isPreferred() } ?: offers.firstOrNull()
    }

    fun offer(): SubscriptionOffer? = selectOffer()

    fun hasPurchases(): Boolean {
        // The result is false only when both maps are empty. Any in-app purchase returns true, and
        // it also reads StoragePaths.pathsState on the way.
        if (purchasedInApps.isNotEmpty()) {
            // Accessed only for its initialization side effect
            StoragePaths.pathsState
        } else if (purchasedSubs.isEmpty()) {
            return false
        }
        return true
    }

    override fun hasSubscriptions(): Boolean {
        return purchasedSubs.isNotEmpty()
    }

    fun queryProductDetails() {
        // Loading is posted first, so observers see it until StoreCallbacks or a failure path
        // posts a later state.
        loadState.postValue(LoadState.Loading)

        val productList: List<QueryProductDetailsParams.Product> = VaultyProduct.listAllStoreProducts()

        // An empty product list posts Error without contacting the billing client.
        if (productList.isNotEmpty()) {
            val paramsBuilder = QueryProductDetailsParams.newBuilder()
            paramsBuilder.setProductList(productList)
            val params = paramsBuilder.build()

            if (!billingClient.isReady) {
                Log.d("StoreImpl", "BillingClient not ready, starting connection")
                runWhenConnected(
                    this,
                    BillingAction(this, 1),
                    failure = BillingAction(this, 2),
                )
            } else {
                // Mode 3 is not 1, which matters only for purchase queries; here the
                // product-details handler runs.
                billingClient.queryProductDetailsAsync(
                    params,
                    StoreCallbacks(this, 3),
                )
            }
        } else {
            Log.e("StoreImpl", "No products to query")
            loadState.postValue(LoadState.Error)
        }
    }

    fun queryInAppPurchases() {
        if (!billingClient.isReady) {
            runWhenConnected(this, BillingAction(this, 4))
        }

        val queryInAppPurchasesParams =
            QueryPurchasesParams.newBuilder().apply {
                setProductType("inapp")
            }
        // Mode 1 routes the result into purchasedInApps.
        billingClient.queryPurchasesAsync(queryInAppPurchasesParams.build(), StoreCallbacks(this, 1))
    }

    fun querySubscriptionPurchases() {
        if (!billingClient.isReady) {
            runWhenConnected(this, BillingAction(this, 3))
        }

        val querySubscriptionPurchasesParams =
            QueryPurchasesParams.newBuilder().apply {
                setProductType("subs")
            }
        // Mode 4 takes the subscription branch in StoreCallbacks, filling purchasedSubs.
        billingClient.queryPurchasesAsync(querySubscriptionPurchasesParams.build(), StoreCallbacks(this, 4))
    }

    companion object {
        /**
         * The actions are wrapped in a BillingConnectionListener, and a new connection is started
         * on each call. When failure is null, no failure action is given to the listener.
         */
        fun runWhenConnected(
            billingSource: StoreImpl,
            onConnected: () -> Unit,
            failure: (() -> Unit)? = null,
        ) {
            val wrapped: BillingConnectionListener =
                BillingConnectionListener(onConnected, billingSource, failure, 1)
            billingSource.billingClient.startConnection(wrapped)
        }
    }
}
