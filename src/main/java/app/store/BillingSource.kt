package app.store

/**
 * The app's store: purchases and subscriptions bought through Google Play billing (StoreImpl).
 */
interface BillingSource {
    fun hasSubscriptions(): Boolean
}
