package app.subscribe

import billing.DatePeriod
import billing.SubscriptionPricingPhase
import billing.SubscriptionProductOffer
import com.android.billingclient.api.ProductDetails

/*
 * The subscribe screen reads a pricing phase as the triple (isTrial, period, pricing phase) and an
 * offer as carrying an error code and a hasTrialPhase flag; these are those reads on the billing
 * model.
 */

/**
 * Offers are built only from a product query that succeeded, so none carries an error.
 */
val SubscriptionProductOffer.error: Int
    get() = 0

val SubscriptionProductOffer.hasTrialPhase: Boolean
    get() = hasTrialPhase()

val SubscriptionPricingPhase.second: DatePeriod
    get() = period

val SubscriptionPricingPhase.third: ProductDetails.PricingPhase
    get() = pricingPhase
