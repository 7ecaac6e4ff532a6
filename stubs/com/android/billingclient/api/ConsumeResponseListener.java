package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of a consume request.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
