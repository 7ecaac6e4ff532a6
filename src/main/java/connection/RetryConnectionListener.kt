package connection

import android.util.Log
import app.wiring.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * One connection attempt of BillingClientWrapper.retryConnection: once the service is set up,
 * connected is set and callback runs with the client on the wrapper's scope. A retryable response
 * code leaves connected unset, so the wrapper tries again.
 */
class RetryConnectionListener(
    private val wrapper: BillingClientWrapper,
    private val callback: suspend (BillingClient) -> Unit,
    private val connected: Ref.BooleanRef,
    private val kind: Int
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            connected.element = true
            wrapper.scope.launch { callback(wrapper.billingClient) }
        } else {
            Log.w("BillingClientWrapper", "Billing setup failed: ${billingResult.responseCode}")
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.w("BillingClientWrapper", "Billing service disconnected")
    }
}
