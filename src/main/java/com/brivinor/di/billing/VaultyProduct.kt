/*
 * Links store SKU strings to ProductId values and builds billing-client product queries for the
 * app's subscriptions. Each query entry takes its product id from the enum's sku and is typed as a
 * subscription. listAllStoreProducts puts the current premium list first and the legacy list after
 * it. getProductBySku does the reverse lookup from a SKU back to its ProductId.
 */
package com.brivinor.di.billing

import com.android.billingclient.api.QueryProductDetailsParams

import com.android.billingclient.api.QueryProductDetailsParams.Product as StoreProduct

import app.store.ProductId

class VaultyProduct{
    companion object{
        /**
         * Scans every ProductId in declaration order and returns the first whose sku equals the
         * argument exactly, case-sensitive; returns null when none matches.
         */
        fun getProductBySku(sku: String): ProductId? {
            for (product in ProductId.values()) {
                if (product.sku == sku) return product
            }
            return null
        }

        fun listAllStoreProducts(): List<StoreProduct> {
            val storeProducts = listStorePremiumSubscriptionProducts()
            val legacyProducts = listLegacyStoreSubscriptionProducts()
            // Premium entries come first and legacy entries follow; nothing is removed if the same
            // SKU appears in both lists.
            return mutableListOf<StoreProduct>().apply {
                addAll(storeProducts)
                addAll(legacyProducts)
            }
        }

        /**
         * Fixed set of older subscription SKUs that are still queried alongside the current ones.
         */
        private fun listLegacyStoreSubscriptionProducts(): List<StoreProduct> {
            return listOf(
                ProductId.BackupSubscription2,
                ProductId.BackupSubscription3,
                ProductId.BackupSubscription4,
                ProductId.BackupSubscription5,
                ProductId.BackupSubscription6,
                ProductId.BackupSubscription10,
                ProductId.Premium1,
                ProductId.Premium3,
                ProductId.Premium5,
                ProductId.Premium10,
                ProductId.PremiumAnnual24,

                ProductId.Annual24,
                ProductId.Annual24Trial3,
                ProductId.Annual24Trial7,
                ProductId.Annual60Trial5,
                ProductId.Annual100Trial7,
                ProductId.Monthly10Trial7,
                ProductId.Monthly10Trial3
            ).map{
                val builder = QueryProductDetailsParams.Product.newBuilder()
                builder.setProductId(it.sku)
                // The "subs" type makes each entry a subscription query, so these lists never
                // request one-time products.
                builder.setProductType("subs")
                builder.build()
            }
        }

        /**
         * Public, so callers can query only the current premium tier; entries keep the listed
         * descending order.
         */
        fun listStorePremiumSubscriptionProducts(): List<StoreProduct> {
            return listOf(
                ProductId.VaultyPremium10,
                ProductId.VaultyPremium8,
                ProductId.VaultyPremium5,
                ProductId.VaultyPremium3,
                ProductId.VaultyPremium2,
                ProductId.VaultyPremium1,
            ).map{
                val builder = QueryProductDetailsParams.Product.newBuilder()
                builder.setProductId(it.sku)
                builder.setProductType("subs")
                builder.build()
            }
        }
    }
}
