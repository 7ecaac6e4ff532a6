/*
 * Immutable snapshot of what the subscribe screen shows; updates replace it through copy.
 */
package app.subscribe

data class SubscribeScreenState(
    val offerPrice: String,
    val trialLength: Int,
    val displayTrialOffer: Boolean,
    val displayNonTrialOffer: Boolean,
    val displayLoading: Boolean,
    val displayError: Boolean,
    val purchaseErrorMessage: Int?,
    val purchaseSuccess: Boolean,
)
