package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of a product details query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
