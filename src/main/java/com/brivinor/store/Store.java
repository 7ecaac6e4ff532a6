package com.brivinor.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The catalog of store items and which of them the user owns. Ownership comes from the billing
 * inventory (BillingController); until an inventory has been loaded nothing is owned.
 */
public class Store {

    public static class CatalogEntry {
        public final String sku;
        /**
         * True for the subscriptions that unlock the online backup.
         */
        public final boolean isBackupSubscription;

        CatalogEntry(String sku, boolean isBackupSubscription) {
            this.sku = sku;
            this.isBackupSubscription = isBackupSubscription;
        }
    }

    public static final ArrayList<CatalogEntry> mItemCatalog = new ArrayList<>();

    public static final CatalogEntry ITEM_BACKUP_SUBSCRIPTION_4 = addItem("backup_subscription_4", true);
    public static final CatalogEntry ITEM_BACKUP_SUBSCRIPTION_10 = addItem("backup_subscription_10", true);
    public static final CatalogEntry ITEM_BACKUP_SUBSCRIPTION_ANNUAL_4 = addItem("backup_subscription_annual_4", true);
    public static final CatalogEntry ITEM_DISABLE_ADS_4 = addItem("item_disable_ads_4", false);

    private static final HashSet<String> ownedSkus = new HashSet<>();

    private static CatalogEntry addItem(String sku, boolean isBackupSubscription) {
        CatalogEntry entry = new CatalogEntry(sku, isBackupSubscription);
        mItemCatalog.add(entry);
        return entry;
    }

    /**
     * An sku that is not in the catalog yet is added to it as an item that is no backup
     * subscription, unless its name marks it as one.
     */
    public static synchronized CatalogEntry getItem(String sku) {
        for (CatalogEntry entry : mItemCatalog) {
            if (entry.sku.equals(sku)) {
                return entry;
            }
        }
        return addItem(sku, sku.startsWith("backup_subscription"));
    }

    /**
     * Replaces the owned items with the products of the loaded inventory.
     */
    public static synchronized void setOwnedItems(Collection<String> skus) {
        ownedSkus.clear();
        ownedSkus.addAll(skus);
    }

    public static synchronized boolean hasBackupSubscription(Context context) {
        for (String sku : ownedSkus) {
            if (getItem(sku).isBackupSubscription) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean hasPurchasedSomething() {
        return !ownedSkus.isEmpty();
    }
}
