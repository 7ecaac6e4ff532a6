package offer

import com.android.billingclient.api.ProductDetails

/**
 * One pricing phase of a subscription offer as the store screen sorts offers: phaseType tells a
 * regular recurring phase (value 0) from a free trial (1) and an introductory price (2).
 */
class PricePhase(
    val phaseType: PhaseType,
    val pricingPhase: ProductDetails.PricingPhase
) {
    val isTrial: Boolean
        get() = phaseType == PhaseType.FREE_TRIAL

    /**
     * The price of the phase (formattedPrice, priceAmountMicros ...).
     */
    val price: ProductDetails.PricingPhase
        get() = pricingPhase

    /**
     * The length of the phase, an ISO 8601 period such as "P1W".
     */
    val trial: Trial
        get() = Trial(pricingPhase.billingPeriod)

    class Trial(val period: String)

    enum class PhaseType(val value: Int) {
        REGULAR(0),
        FREE_TRIAL(1),
        INTRODUCTORY(2)
    }

    companion object {
        /**
         * Keeps the order of the offer's phases.
         */
        fun createVaultyPricingPhaseList(pricingPhases: ProductDetails.PricingPhases): List<PricePhase> {
            return pricingPhases.pricingPhaseList.map { phase ->
                val type = when {
                    phase.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING -> PhaseType.REGULAR
                    phase.priceAmountMicros == 0L -> PhaseType.FREE_TRIAL
                    else -> PhaseType.INTRODUCTORY
                }
                PricePhase(type, phase)
            }
        }
    }
}
