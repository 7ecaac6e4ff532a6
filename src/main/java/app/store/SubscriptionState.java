/*
 * Tracks subscription progress: not subscribed, in progress, subscribed or failed.
 */
package app.store;

public enum SubscriptionState {
    NotSubscribed,
    Subscribing,
    Error,
    Subscribed
}
