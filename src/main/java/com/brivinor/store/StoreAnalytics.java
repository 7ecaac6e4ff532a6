/*
 * Reports store events to two analytics back ends: each public track method builds an
 * enhanced-ecommerce hit for the Google Analytics tracker from Analytics.getTracker and logs a
 * matching Firebase event. Impressions and buy clicks send the item's list price. Purchases and
 * subscriptions go through calculatePrice, which scales that price by PUBLISHER_SHARE, then share
 * getBuyBuilder and sendTransaction for the hit and getFirebaseProductBundle for the Firebase
 * bundle. Purchase tracking reads item.purchase, so it must be set before trackPurchase or
 * trackSubscription is called. The nested UserType and BackupStatus classes turn store and
 * settings state into label strings.
 */
package com.brivinor.store;

import android.content.Context;
import android.os.Bundle;

import com.android.easytracker.Analytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store.CatalogEntry;

import java.math.BigDecimal;

public class StoreAnalytics {
  private static String CATEGORY_STORE = "Store";
  /**
   * Fraction of the list price counted as revenue; it is applied only through calculatePrice, so
   * impression and click events keep the full price.
   */
  private static final double PUBLISHER_SHARE = 0.7;


  /**
   * Builds the product used in click and purchase hits: the sku serves as both id and name, the
   * price is the scaled revenue and the quantity is fixed at one.
   */
  private static Product getProduct(CatalogEntry entry) {
    return new Product()
        .setId(entry.sku)
        .setName(entry.sku)
        .setPrice(calculatePrice(entry))
        .setQuantity(1);

  }

  /**
   * Converts micros to currency units and keeps the publisher share, e.g. 9,990,000 micros gives
   * 9.99 * 0.7 = 6.993.
   */
  private static double calculatePrice(CatalogEntry entry) {
    return entry.priceMicros / 1000000d * PUBLISHER_SHARE;
  }

  /**
   * Records that an item was shown: the GA hit carries the product under the list name "Upgrade
   * Screen" whatever screen is passed, and the Firebase view_item event carries the unscaled
   * price, e.g. 9,990,000 micros becomes "9.99".
   */
  public static void trackItemImpression(Context context, CatalogEntry item, String screen) {
    Product product = new Product()
        .setId(item.sku)
        .setName(context.getString(item.nameId));
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
        .addImpression(product, "Upgrade Screen");
    Tracker tracker = Analytics.getTracker(context);
    tracker.setScreenName(screen);
    tracker.send(builder.build());

    Bundle firebaseEvent = new Bundle();
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_ID, item.sku);
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getString(item.nameId));
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item.type.name());
    firebaseEvent.putString("source", screen);
    firebaseEvent.putString("price", BigDecimal.valueOf(item.priceMicros / 1000000D).toString());
    firebaseEvent.putString(FirebaseAnalytics.Param.CURRENCY, item.currency);
    FirebaseAnalytics.getInstance(context).logEvent("view_item", firebaseEvent);
  }

  public static void trackBuyClick(Context context, CatalogEntry item, String screen) {
    Product product = getProduct(item);
    // A click action tagged with the "Buy Button" list; Firebase logs the same moment as
    // begin_checkout with the list price.
    ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
        .setProductActionList("Buy Button");

    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
        .addProduct(product)
        .setProductAction(productAction);
    Tracker tracker = Analytics.getTracker(context);
    tracker.setScreenName(screen);
    tracker.send(builder.build());

    Bundle firebaseEvent = new Bundle();
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_ID, item.sku);
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getString(item.nameId));
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item.type.name());
    firebaseEvent.putString("source", screen);
    firebaseEvent.putString("price", BigDecimal.valueOf(item.priceMicros / 1000000D).toString());
    firebaseEvent.putString(FirebaseAnalytics.Param.CURRENCY, item.currency);
    FirebaseAnalytics.getInstance(context).logEvent("begin_checkout", firebaseEvent);
  }

  public static void trackSubscription(Context context, CatalogEntry item, String screen) {
    // Monthly items count twice the scaled price and yearly items once, so a 9.99 monthly item
    // gives 6.993 * 2 = 13.986.
    double totalAmount = calculatePrice(item) * (item.yearly ? 1 : 2);
    Product product = getProduct(item);
    String orderId = item.purchase.getOrderId();
    // Renewal order ids carry a "..n" suffix with the renewal index.
    String[] orderParts = orderId.split("\\.\\.");
    // An id such as "abc..3" splits into "abc" and "3" and is labelled "Month 5"; an id without
    // the separator is labelled as the first month. A non-numeric suffix makes Integer.valueOf
    // throw NumberFormatException.
    if (orderParts.length > 1) {
      product.setVariant("Month " + (Integer.valueOf(orderParts[1]) + 2));
    } else {
      product.setVariant("Month 1");
    }
    ScreenViewBuilder builder = getBuyBuilder(screen, totalAmount, product, orderId);
    sendTransaction(context, item, builder);

    Bundle firebaseEvent = getFirebaseProductBundle(context, item, screen, totalAmount);
    FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", firebaseEvent);
  }

  /**
   * Wraps one product in a purchase action whose transaction id is the order id and whose
   * affiliation is the source screen.
   */
  private static ScreenViewBuilder getBuyBuilder(String screen, double totalAmount, Product product,
      String transactionId) {
    ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
        .setTransactionId(transactionId).setTransactionRevenue(totalAmount)
        .setTransactionAffiliation(screen);
    return new HitBuilders.ScreenViewBuilder()
        .addProduct(product)
        .setProductAction(productAction);
  }

  public static void trackPurchase(Context context, CatalogEntry item, String screen) {
    double totalAmount = calculatePrice(item);
    String orderId = item.purchase.getOrderId();
    ScreenViewBuilder builder = getBuyBuilder(screen, totalAmount, getProduct(item), orderId);
    sendTransaction(context, item, builder);

    Bundle firebaseEvent = getFirebaseProductBundle(context, item, screen, totalAmount);
    FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", firebaseEvent);
  }

  /**
   * Sets the "&cu" currency parameter on the tracker so the revenue is read in the item's
   * currency, and replaces the screen name with "transaction" for these hits.
   */
  private static void sendTransaction(Context context, CatalogEntry item,
      ScreenViewBuilder builder) {
    Tracker tracker = Analytics.getTracker(context);
    tracker.set("&cu", item.currency);
    tracker.setScreenName("transaction");
    tracker.send(builder.build());
  }

  /**
   * Unlike the impression and click events, the price here is the passed total, i.e. the scaled
   * and possibly doubled revenue rather than the list price.
   */
  private static Bundle getFirebaseProductBundle(Context context, CatalogEntry item, String screen,
      double totalAmount) {
    Bundle firebaseEvent = new Bundle();
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_ID, item.sku);
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getString(item.nameId));
    firebaseEvent.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item.type.name());
    firebaseEvent.putString("source", screen);
    firebaseEvent.putString(FirebaseAnalytics.Param.CURRENCY, item.currency);
    firebaseEvent.putString("price", BigDecimal.valueOf(totalAmount).toString());
    return firebaseEvent;
  }


  public static class UserType {
    public static final String SUBSCRIBED = "subscribed";
    public static final String PAID = "paid";
    public static final String TRIAL = "in trial";
    public static final String FREE = "free";

    /**
     * The checks run in priority order, so a user with a backup subscription is reported as
     * subscribed even if purchases or a trial also apply; the user is free only when none of them
     * holds.
     */
    public static String getUserType(Context context) {
      if (Store.hasBackupSubscription(context)) {
        return SUBSCRIBED;
      } else if (Store.hasPurchasedSomething()) {
        return PAID;
      } else if (Settings.isTrialActive()) {
        return TRIAL;
      }
      return FREE;
    }
  }

  public static class BackupStatus {
    public static final String HAS_BACKUP = "has backup";
    public static final String NO_BACKUP = "no backup";

    /**
     * Depends only on whether an online backup account is configured, not on subscription state.
     */
    public static String getBackupStatus() {
      if (Settings.hasOnlineBackupAccountSet()) {
        return HAS_BACKUP;
      }
      return NO_BACKUP;
    }
  }
}
