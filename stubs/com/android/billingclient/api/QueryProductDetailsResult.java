package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's result of a product details query: the details of the
 * products the store knows.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    @Override
    public String toString() {
        return "QueryProductDetailsResult{productDetailsList=" + productDetailsList + "}";
    }
}
