/*
 * Lists the store's product constants, each bound to the fixed sku string given at its
 * declaration. By name they cover premium tiers, feature unlocks, ad removal items, backup
 * subscriptions, and yearly or monthly plans with trials. sku is final and set only by the
 * constructor, so each constant's string cannot change at run time.
 */
package app.store;

import com.brivinor.di.billing.VaultyProduct;

public enum ProductId {
    /**
     * Constant names and sku strings follow no single rule; for example, VaultyPremium10 carries
     * vaulty_premium with no digits. So match products by sku rather than deriving the sku from
     * the name.
     */
    VaultyPremium10("vaulty_premium"),
    VaultyPremium8("vaulty_premium8"),
    VaultyPremium5("vaulty_premium5"),
    VaultyPremium3("vaulty_premium3"),
    VaultyPremium2("vaulty_premium2"),
    VaultyPremium1("vaulty_premium1"),
    Everything("all_unlockables"),
    Camera("camera"),
    Stocks("com.example.vaultypro"),
    Slideshow("slideshow"),
    ImageEditor("image_editor"),
    UnlimitedVaults("unlimited_vaults"),
    NoAds1("item_disable_ads_1"),
    NoAds2("item_disable_ads_2"),
    NoAds3("item_disable_ads_3"),
    NoAds4("item_disable_ads_4"),
    NoAds5("item_disable_ads_5"),
    BackupSubscription2("backup_subscription_2"),
    BackupSubscription3("backup_subscription_3"),
    BackupSubscription4("backup_subscription_4"),
    BackupSubscription5("backup_subscription_5"),
    BackupSubscription6("backup_subscription_6"),
    BackupSubscription10("backup_subscription_10"),
    BackupSubscriptionTrial14("backup_subscription_trial_14"),
    BackupSubscriptionTrial30("backup_subscription_trial_30"),
    BackupSubscriptionAnnual1("backup_subscription_annual_1"),
    BackupSubscriptionAnnual2("backup_subscription_annual_2"),
    BackupSubscriptionAnnual3("backup_subscription_annual_3"),
    BackupSubscriptionAnnual4("backup_subscription_annual_4"),
    Premium1("premium_1"),
    Premium3("premium_3"),
    Premium5("premium_4"),
    Premium10("premium_10"),
    PremiumAnnual24("premium_annual_24"),
    Annual24("24y"),
    Annual24Trial3("24y3trial"),
    Annual24Trial7("24y7trial"),
    Annual60Trial5("60y5trial"),
    Annual100Trial7("100y7trial"),
    Monthly10Trial7("10m7trial"),
    Monthly10Trial3("10m3trial");
    
    /**
     * Static alias to VaultyProduct.Companion, reachable through this enum.
     */
    public static final VaultyProduct.Companion Companion = VaultyProduct.Companion;
    public final String sku;

    ProductId(String id) {
        this.sku = id;
    }
}
