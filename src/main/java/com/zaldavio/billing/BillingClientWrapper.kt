package com.zaldavio.billing

/**
 * This is a wrapper of the BillingClient.
 */
class BillingClientWrapper {

    /**
     * The empty companion still allows extensions called as BillingClientWrapper.name().
     */
    companion object
}
