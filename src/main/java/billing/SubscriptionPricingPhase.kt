/*
 * Wraps each Play Billing pricing phase of a subscription offer with its parsed billing period and
 * a flag for whether the phase counts as a free trial.
 */
package billing

import com.android.billingclient.api.ProductDetails

data class SubscriptionPricingPhase(
    val isTrial: Boolean,
    val period: DatePeriod,
    val pricingPhase: ProductDetails.PricingPhase
) {
    companion object {
        private fun createVaultyPricingPhase(pricingPhase: ProductDetails.PricingPhase): SubscriptionPricingPhase {
            val billingPeriod = pricingPhase.billingPeriod
            val period = DatePeriod.parse(billingPeriod)

            // A trial must be free, must not have recurrence mode 1 and must span days only. A
            // free phase of 0 years, 0 months and 7 days counts; a free one-month phase does not.
            val isTrial = pricingPhase.priceAmountMicros == 0L && pricingPhase.recurrenceMode != 1 &&
                period.years == 0 && period.months == 0 && period.days > 0
            return SubscriptionPricingPhase(isTrial, period, pricingPhase)
        }

        fun createVaultyPricingPhaseList(pricingPhases: ProductDetails.PricingPhases): List<SubscriptionPricingPhase> {
            val vaultyPricingPhases = ArrayList<SubscriptionPricingPhase>()
            for (phase in pricingPhases.pricingPhaseList) {
                vaultyPricingPhases.add(createVaultyPricingPhase(phase))
            }
            return vaultyPricingPhases
        }
    }
}
