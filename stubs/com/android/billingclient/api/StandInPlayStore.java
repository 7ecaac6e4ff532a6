package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Part of the billing stand-in, not of Google Play Billing: the Play store that the stand-in's
 * BillingClient talks to, one for each installed app (its Application). It holds the catalogue of
 * the products the app asks for and the purchases of the user. Nothing is bought: a billing flow
 * ends without payment (USER_CANCELED) and no purchase exists, unless a test calls
 * {@link #payNextBillingFlow()} or {@link #addPurchase(String)}.
 */
public final class StandInPlayStore {
    private static final WeakHashMap<Context, StandInPlayStore> STORES = new WeakHashMap<>();

    private final String packageName;
    private final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<BillingClient> connectedClients = new ArrayList<>();
    private boolean payNextFlow;
    private int orders;

    private StandInPlayStore(String packageName) {
        this.packageName = packageName;
        for (String[] product : SUBSCRIPTIONS) {
            addSubscription(product[0], product[1], product[2], Long.parseLong(product[3]), product[4]);
        }
        for (String[] product : ONE_TIME_PRODUCTS) {
            addOneTimeProduct(product[0], product[1]);
        }
    }

    public static StandInPlayStore of(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (STORES) {
            StandInPlayStore store = STORES.get(app);
            if (store == null) {
                store = new StandInPlayStore(app.getPackageName());
                STORES.put(app, store);
            }
            return store;
        }
    }

    /**
     * The user pays in the next billing flow: it ends with a new purchase of the product.
     */
    public synchronized void payNextBillingFlow() {
        payNextFlow = true;
    }

    /**
     * A purchase of a catalogue product that the user made earlier.
     */
    public synchronized Purchase addPurchase(String productId) {
        ProductDetails product = catalogue.get(productId);
        if (product == null) {
            throw new IllegalArgumentException("Not in the catalogue: " + productId);
        }
        return newPurchase(product);
    }

    // The subscriptions the app queries: id, name, billing period, price in micros of US dollars,
    // free trial period of the trial offer ("" for none).
    private static final String[][] SUBSCRIPTIONS = {
            {"vaulty_premium", "Vaulty Premium", "P1M", "9990000", "P7D"},
            {"vaulty_premium8", "Vaulty Premium", "P1M", "7990000", "P7D"},
            {"vaulty_premium5", "Vaulty Premium", "P1M", "4990000", "P7D"},
            {"vaulty_premium3", "Vaulty Premium", "P1M", "2990000", "P7D"},
            {"vaulty_premium2", "Vaulty Premium", "P1M", "1990000", "P7D"},
            {"vaulty_premium1", "Vaulty Premium", "P1M", "990000", "P7D"},
            {"backup_subscription_2", "Online backup", "P1M", "1990000", ""},
            {"backup_subscription_3", "Online backup", "P1M", "2990000", ""},
            {"backup_subscription_4", "Online backup", "P1M", "3990000", ""},
            {"backup_subscription_5", "Online backup", "P1M", "4990000", ""},
            {"backup_subscription_6", "Online backup", "P1M", "5990000", ""},
            {"backup_subscription_10", "Online backup", "P1M", "9990000", ""},
            {"premium_1", "Premium", "P1M", "990000", ""},
            {"premium_3", "Premium", "P1M", "2990000", ""},
            {"premium_4", "Premium", "P1M", "4990000", ""},
            {"premium_10", "Premium", "P1M", "9990000", ""},
            {"premium_annual_24", "Premium", "P1Y", "23990000", ""},
            {"24y", "Premium", "P1Y", "23990000", ""},
            {"24y3trial", "Premium", "P1Y", "23990000", "P3D"},
            {"24y7trial", "Premium", "P1Y", "23990000", "P7D"},
            {"60y5trial", "Premium", "P1Y", "59990000", "P5D"},
            {"100y7trial", "Premium", "P1Y", "99990000", "P7D"},
            {"10m7trial", "Premium", "P1M", "9990000", "P7D"},
            {"10m3trial", "Premium", "P1M", "9990000", "P3D"},
    };

    // The in-app products whose purchases the app reads: id, name.
    private static final String[][] ONE_TIME_PRODUCTS = {
            {"all_unlockables", "Everything"},
            {"item_disable_ads_4", "No ads"},
    };

    private static String format(long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance("USD"));
        return format.format(micros / 1_000_000.0);
    }

    private String offerToken(String productId, String offer) {
        return UUID.nameUUIDFromBytes((packageName + "/" + productId + "/" + offer).getBytes()).toString();
    }

    private void addSubscription(String id, String name, String period, long micros, String trialPeriod) {
        ProductDetails.PricingPhase base = new ProductDetails.PricingPhase(format(micros), micros, "USD", period,
                ProductDetails.RecurrenceMode.INFINITE_RECURRING);
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        if (!trialPeriod.isEmpty()) {
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(new ProductDetails.PricingPhase("Free", 0L, "USD", trialPeriod,
                    ProductDetails.RecurrenceMode.NON_RECURRING));
            phases.add(base);
            offers.add(new ProductDetails.SubscriptionOfferDetails(offerToken(id, "trial"),
                    new ProductDetails.PricingPhases(phases)));
        }
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        phases.add(base);
        offers.add(new ProductDetails.SubscriptionOfferDetails(offerToken(id, "base"), new ProductDetails.PricingPhases(phases)));
        catalogue.put(id, new ProductDetails(id, BillingClient.ProductType.SUBS, name, offers, null));
    }

    private void addOneTimeProduct(String id, String name) {
        ProductDetails.OneTimePurchaseOfferDetails offer = new ProductDetails.OneTimePurchaseOfferDetails(offerToken(id, "once"));
        catalogue.put(id, new ProductDetails(id, BillingClient.ProductType.INAPP, name, null, offer));
    }

    private Purchase newPurchase(ProductDetails product) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", ++orders));
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(product.getProductId()));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", BillingClient.ProductType.SUBS.equals(product.getProductType()));
            json.put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Purchase findByToken(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private String typeOf(Purchase purchase) {
        ProductDetails product = catalogue.get(purchase.getProducts().get(0));
        return product == null ? BillingClient.ProductType.INAPP : product.getProductType();
    }

    synchronized void connect(BillingClient client) {
        if (!connectedClients.contains(client)) {
            connectedClients.add(client);
        }
    }

    synchronized void disconnect(BillingClient client) {
        connectedClients.remove(client);
    }

    synchronized List<BillingClient> connectedClients() {
        return new ArrayList<>(connectedClients);
    }

    synchronized List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : products) {
            ProductDetails product = catalogue.get(wanted.productId);
            if (product != null && product.getProductType().equals(wanted.productType) && !found.contains(product)) {
                found.add(product);
            }
        }
        return found;
    }

    synchronized List<Purchase> purchases(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (typeOf(purchase).equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    /**
     * The outcome of a billing flow for the offer: the new purchase, or the response code that
     * ends the flow without one.
     */
    synchronized Object buy(ProductDetails product, String offerToken) {
        ProductDetails known = catalogue.get(product.getProductId());
        if (known == null) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        boolean offerFound = known.getSubscriptionOfferDetails() == null;
        if (!offerFound) {
            for (ProductDetails.SubscriptionOfferDetails offer : known.getSubscriptionOfferDetails()) {
                offerFound |= offer.getOfferToken().equals(offerToken);
            }
        }
        if (!offerFound) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(known.getProductId())) {
                return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (!payNextFlow) {
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }
        payNextFlow = false;
        return newPurchase(known);
    }

    synchronized int acknowledge(String token) {
        Purchase purchase = findByToken(token);
        if (purchase == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        if (!purchase.isAcknowledged()) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                json.put("acknowledged", true);
                purchases.set(purchases.indexOf(purchase), new Purchase(json.toString(), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return BillingClient.BillingResponseCode.OK;
    }

    synchronized int consume(String token) {
        Purchase purchase = findByToken(token);
        if (purchase == null || !BillingClient.ProductType.INAPP.equals(typeOf(purchase))) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        purchases.remove(purchase);
        return BillingClient.BillingResponseCode.OK;
    }
}
