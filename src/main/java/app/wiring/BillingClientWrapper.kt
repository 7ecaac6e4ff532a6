/*
 * Owns one Play Billing client, built from the given context, and gates work on its connection.
 * withConnection runs a suspend block at once when the client reports ready; otherwise it starts a
 * connection and hands the block to a ConnectionListener. retryConnection makes up to three
 * blocking connection attempts, with growing delays, until a listener sets the shared connected
 * flag. The client's purchases listener is a BillingCallback that is given this wrapper, and
 * eventChannel, read through purchaseFlow, holds at most one unread event.
 */
package app.wiring

import android.content.Context
import android.util.Log
import callbacks.BillingCallback
import com.android.billingclient.api.PendingPurchasesParams
import connection.RetryConnectionListener
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext
import listeners.ConnectionListener
import com.android.billingclient.api.BillingClient as StoreClient

class BillingClientWrapper(context: Context) {
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Capacity 1 means one event can wait unread; a further send suspends until it is received.
     */
    val eventChannel: Channel<Any> = Channel(1)
    /**
     * receiveAsFlow makes collectors share the channel, so each event reaches only one of them.
     */
    val purchaseFlow: Flow<Any> = eventChannel.receiveAsFlow()
    val billingClient: StoreClient

    val retryResponseCodes = setOf(6, -1, 2)
    private val retryableResponseCodes = setOf(3, 5, -2)

    init {
        val builder = StoreClient.newBuilder(context)
        builder.setListener(BillingCallback(7, this))
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        billingClient = builder.build()
    }

    fun retryConnection(callback: suspend (StoreClient) -> Unit) {
        // Set by the connection listener once the client is connected
        val connected = Ref.BooleanRef()
        // The delay grows with the attempt number (1 s, then 2 s, then 3 s), all on the calling
        // thread, so a full run blocks the caller for about 6 s.
        var attempt = 1

        do {
            try {
                Log.d("BillingClientWrapper", "Billing connection retry attempt " + attempt)
                Thread.sleep(TimeUnit.SECONDS.toMillis(attempt.toLong()))
                // The listener gets the shared connected ref and the callback; the loop ends early
                // only once that ref has been set to true.
                billingClient.startConnection(RetryConnectionListener(this, callback, connected, 7))
            } catch (e: Exception) {
                e.message?.let { Log.e("BillingClientWrapper", it) }
            }
            attempt++
        } while (attempt <= 3 && !connected.element)
    }

    suspend fun withConnection(block: suspend (StoreClient) -> Unit): Any? {
        val client = billingClient
        // On the ready path the block runs inline, and any Exception it throws is logged and
        // swallowed, so callers never see it.
        if (client.isReady()) {
            Log.d("BillingClientWrapper", "withConnection BillingClient is ready")
            try {
                block(client)
            } catch (e: Exception) {
                Log.e("BillingClientWrapper", "Error in billing client block", e)
            }
            return Unit
        } else {
            Log.d("BillingClientWrapper", "withConnection BillingClient not ready")
            // On the not-ready path the block is handed to ConnectionListener, and this returns
            // Unit at once, before the block has run.
            client.startConnection(ConnectionListener(4, this, block, false))
            return Unit
        }
    }

    /**
     * Runs block on the client once it is connected (withConnection).
     */
    suspend fun execute(block: suspend (StoreClient) -> Unit) = withConnection(block)

    suspend fun consumeToken(purchaseToken: String) {
        // Runs ConsumePurchaseBlock on the IO dispatcher and discards the BillingResult it
        // returns.
        withContext(Dispatchers.IO, ConsumePurchaseBlock(this, purchaseToken))
    }

    companion object {
        const val defaultCode = 0
    }
}
