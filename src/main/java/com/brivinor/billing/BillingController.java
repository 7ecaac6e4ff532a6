package com.brivinor.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brivinor.store.Store;

import java.util.ArrayList;
import java.util.List;

public class BillingController {

    /**
     * Loads the owned subscriptions and in-app products from the billing service and hands them to
     * the Store. When the service cannot be reached the Store keeps what it had.
     */
    public static void updateInventoryAsync(Context context) {
        final BillingClient client = BillingClient.newBuilder(context.getApplicationContext())
                .setListener((result, purchases) -> { })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
                    return;
                }
                final ArrayList<String> owned = new ArrayList<>();
                client.queryPurchasesAsync(params(BillingClient.ProductType.SUBS), (subsResult, subs) -> {
                    if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        client.endConnection();
                        return;
                    }
                    addPurchased(owned, subs);
                    client.queryPurchasesAsync(params(BillingClient.ProductType.INAPP), (inAppResult, inApps) -> {
                        if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            addPurchased(owned, inApps);
                            Store.setOwnedItems(owned);
                        }
                        client.endConnection();
                    });
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static QueryPurchasesParams params(String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    private static void addPurchased(List<String> owned, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.addAll(purchase.getProducts());
            }
        }
    }
}
