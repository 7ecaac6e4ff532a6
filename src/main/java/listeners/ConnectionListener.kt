package listeners

import android.util.Log
import app.wiring.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.launch

/**
 * Kind 4 runs block with the client once BillingClientWrapper.withConnection has connected it;
 * a failed set-up only logs, so block does not run.
 */
class ConnectionListener(
    private val kind: Int,
    private val wrapper: BillingClientWrapper,
    private val block: suspend (BillingClient) -> Unit,
    private val retried: Boolean
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            wrapper.scope.launch {
                try {
                    block(wrapper.billingClient)
                } catch (e: Exception) {
                    Log.e("BillingClientWrapper", "Error in billing client block", e)
                }
            }
        } else {
            Log.w("BillingClientWrapper", "Billing setup failed: ${billingResult.responseCode}")
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.w("BillingClientWrapper", "Billing service disconnected")
    }
}
