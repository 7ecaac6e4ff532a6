/*
 * Names store loading phases, and BillingAction posts Error when the billing connection fails.
 */
package app.store;

public enum LoadState {
    Loading,
    Error,
    Loaded
}
