package app.ads

/**
 * The purchase state that decides whether ads are shown; the store (StoreImpl) answers it.
 */
interface BillingState
