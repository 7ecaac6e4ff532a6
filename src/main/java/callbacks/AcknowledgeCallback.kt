package callbacks

import android.util.Log
import app.store.StoreImpl
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Kind 4 reports the acknowledgement of a new purchase; an acknowledged purchase is queried again
 * so the store's purchase lists hold its new state.
 */
class AcknowledgeCallback(
    val purchase: Purchase,
    val store: StoreImpl,
    val target: Purchase,
    val kind: Int
) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode != 0) {
            Log.e("StoreImpl", "Failed to acknowledge ${purchase.products}: ${billingResult.debugMessage}")
            return
        }
        Log.d("StoreImpl", "Acknowledged ${target.products}")
        store.queryInAppPurchases()
        store.querySubscriptionPurchases()
    }
}
