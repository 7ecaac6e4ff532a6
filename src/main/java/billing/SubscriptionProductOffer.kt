/*
 * Holds an offer's product details, offer token and wrapped pricing phases, and answers questions
 * about its trial phase.
 */
package billing

import com.android.billingclient.api.ProductDetails

data class SubscriptionProductOffer(
    val productDetails: ProductDetails,
    val offerIdToken: String?,
    val pricingPhases: List<SubscriptionPricingPhase>
) {
    /**
     * Returns the first phase that is not a trial, and throws when every phase is one.
     */
    fun findTrialPhase(): SubscriptionPricingPhase {
        return pricingPhases.firstOrNull { !it.isTrial }!!
    }

    /**
     * Gives the days of the first trial phase, or 0 when there is none.
     */
    fun getNonTrialCycleCount(): Int {
        return pricingPhases.firstOrNull { it.isTrial }?.period?.days ?: 0
    }

    fun hasTrialPhase(): Boolean {
        return pricingPhases.firstOrNull { it.isTrial } != null
    }
}
