package billing

import Z4.h_2

/**
 * isTrial separates trial phases from the regular paid phases of an offer.
 */
data class SubscriptionPricingPhase(
    val isTrial: Boolean,
    val period: BillingPeriod,
    val pricingPhase: h_2
) {
    companion object {

    }
}
