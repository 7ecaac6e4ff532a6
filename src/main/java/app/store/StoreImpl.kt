package app.store

import Z4.b_2
import Z4.c_2
import Z4.k_2
import Z4.p_2
import Z4.q_2

import billing.analytics.PurchaseBundleFactory

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.Purchase
import com.brivinor.R
import com.brivinor.lightspeed.StoragePaths

import config.ConfigTasks
import config.DynamicConfig

import connection.BillingConnectionListener

import observer.AppLifecycleObserver

import offer.SubscriptionOffer

class StoreImpl(
    val context: Context,
    lifeCycleObserver: AppLifecycleObserver,
    val storeAnalytics: PurchaseBundleFactory,
) : BillingSource {
    var subscriptionProductId = DynamicConfig.getString(context, R.string.subscription_product_id)
    val productDetailsById = LinkedHashMap<String, k_2>()
    val billingClient: c_2
    val offers = ArrayList<SubscriptionOffer>()
    val ineligibleOffers = ArrayList<SubscriptionOffer>()
    val purchasedInApps = LinkedHashMap<String, Purchase>()
    val purchasedSubs = LinkedHashMap<String, Purchase>()
    val connectionRetries = MutableLiveData(0)
    val loadState = MutableLiveData(LoadState.Loading)
    val subscriptionProduct = MutableLiveData<k_2?>(null)
    val subscriptionState = MutableLiveData(SubscriptionState.NotSubscribed)

    init {
        val builder = b_2(context)
        builder.c = StoreCallbacks(this, 0)
        builder.b = X8.b_2(20)
        billingClient = builder.a()

        // Reload the product id from DynamicConfig once its task has completed
        val task = StoreCallbacks(this, 2)
        DynamicConfig.getInstance()
        if (ConfigTasks.fetchTask!!.i()) {
            task.j(ConfigTasks.fetchTask!!)
        } else {
            ConfigTasks.fetchTask!!.b(task)
        }

        runWhenConnected(this, BillingAction(this, 0))
    }

    fun selectOffer(): SubscriptionOffer? {
        return offers.firstOrNull { it.isPreferred() } ?: offers.firstOrNull()
    }

    fun hasPurchases(): Boolean {
        if (purchasedInApps.isNotEmpty()) {
            // Accessed only for its initialization side effect
            StoragePaths.isDeviceReady
        } else if (purchasedSubs.isEmpty()) {
            return false
        }
        return true
    }

    fun hasSubscriptions(): Boolean {
        return purchasedSubs.isNotEmpty()
    }

    fun queryProductDetails() {
        loadState.postValue(LoadState.Loading)

        val productList: List<q_2> = ProductId.listAllStoreProducts()

        if (productList.isNotEmpty()) {
            val paramsBuilder = p_2()
            paramsBuilder.a(productList)
            if (paramsBuilder.a == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }
            val params = p_2(paramsBuilder)

            if (!billingClient.p()) {
                Log.d("StoreImpl", "BillingClient not ready, starting connection")
                runWhenConnected(
                    this,
                    BillingAction(this, 1),
                    failure = BillingAction(this, 2),
                )
            } else {
                billingClient.c(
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
        if (!billingClient.p()) {
            runWhenConnected(this, BillingAction(this, 4))
        }

        val queryInAppPurchasesParams =
            B8.a_2(8).apply {
                q = "inapp"
            }
        billingClient.d(queryInAppPurchasesParams.c(), StoreCallbacks(this, 1))
    }

    fun querySubscriptionPurchases() {
        if (!billingClient.p()) {
            runWhenConnected(this, BillingAction(this, 3))
        }

        val querySubscriptionPurchasesParams =
            B8.a_2(8).apply {
                q = "subs"
            }
        billingClient.d(querySubscriptionPurchasesParams.c(), StoreCallbacks(this, 4))
    }

    companion object {
        fun runWhenConnected(
            billingSource: StoreImpl,
            onConnected: () -> Unit,
            failure: (() -> Unit)? = null,
        ) {
            val wrapped: BillingConnectionListener =
                BillingConnectionListener(onConnected, billingSource, failure, 1)
            billingSource.billingClient.e(wrapped)
        }
    }
}
