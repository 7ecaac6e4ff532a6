/*
 * Pairs a purchases query result with a millisecond timestamp, by default its creation time.
 */
package billing

import com.android.billingclient.api.PurchasesResult as n_2

data class TimedPurchasesResult(
    val purchaseResult: n_2,
    val time: Long = System.currentTimeMillis()
)
