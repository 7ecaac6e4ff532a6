package callbacks

import android.util.Log
import app.wiring.BillingClientWrapper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlin.jvm.internal.Ref

/**
 * Billing client callbacks chosen by kind: 7 hands each purchase update (the result and its
 * purchases) to the wrapper's event channel; 8 keeps the result of a consume request in the
 * ObjectRef target.
 */
class BillingCallback(private val kind: Int, private val target: Any) : PurchasesUpdatedListener, ConsumeResponseListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val wrapper = target as BillingClientWrapper
        Log.d("BillingClientWrapper", "onPurchasesUpdated: ${billingResult.responseCode}")
        wrapper.eventChannel.trySend(Pair(billingResult, purchases ?: emptyList<Purchase>()))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        (target as Ref.ObjectRef<BillingResult>).element = billingResult
    }
}
