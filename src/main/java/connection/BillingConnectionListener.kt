package connection

import android.util.Log
import app.store.StoreImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Kind 1 runs onConnected once the billing service is set up, and failure when the set-up fails;
 * a lost connection is only logged, the next query connects again.
 */
class BillingConnectionListener(
    val onConnected: () -> Unit,
    val store: StoreImpl,
    val failure: (() -> Unit)?,
    val kind: Int
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            onConnected()
        } else {
            Log.w("StoreImpl", "Billing setup failed: ${billingResult.responseCode} ${billingResult.debugMessage}")
            failure?.invoke()
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.w("StoreImpl", "Billing service disconnected")
    }
}
