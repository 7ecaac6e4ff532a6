package com.brivinor.di.billing.model

import storebilling.PricingPhaseInfo
import storebilling.PricingPhases

/**
 * Wraps a store pricing phase together with its parsed billing period and a flag marking a free
 * trial.
 */
data class VaultyPricingPhase(
    val isFreeTrial: Boolean,
    val datePeriod: DatePeriod,
    val pricingPhase: PricingPhaseInfo
) {
    companion object {
        private fun createVaultyPricingPhase(pricingPhase: PricingPhaseInfo): VaultyPricingPhase {
            val billingPeriod = pricingPhase.billingPeriod
            // A malformed billingPeriod throws here, and the exception propagates out of
            // createVaultyPricingPhaseList.
            val datePeriod = DatePeriod.parse(billingPeriod)
            // A trial must cost 0 micros, have a recurrenceMode other than 1, and span only days;
            // P7D and P1W (7 days) qualify, while P1M never does.
            val isFreeTrial =
                pricingPhase.priceMicros == 0L &&
                        pricingPhase.recurrenceMode != 1 &&
                        datePeriod.years == 0 &&
                        datePeriod.months == 0 &&
                        datePeriod.days > 0
            return VaultyPricingPhase(isFreeTrial, datePeriod, pricingPhase)
        }

        /**
         * Converts each phase in order, one to one, so indexes match the source pricingPhaseList.
         */
        fun createVaultyPricingPhaseList(pricingPhases: PricingPhases): List<VaultyPricingPhase> {
            val resultList = mutableListOf<VaultyPricingPhase>()
            pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                resultList.add(createVaultyPricingPhase(pricingPhase))
            }
            return resultList
        }
    }
}
