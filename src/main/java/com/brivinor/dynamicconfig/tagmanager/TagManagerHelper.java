package com.brivinor.dynamicconfig.tagmanager;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.brivinor.store.Store;

import java.util.ArrayList;

public class TagManagerHelper {
    /**
     * Filled by getValue while no container exists and emptied by processQueuedRequests once one
     * does.
     */
    private static ArrayList<ResultListener> queuedRequests = new ArrayList<>();

    /**
     * T must be String, Long, Boolean or Double; any other type throws only when the result is
     * delivered, not at construction.
     */
    public abstract static class ResultListener<T> {
        public final Class<T> type;
        public final String key;

        public ResultListener(Class<T> type, String key) {
            this.type = type;
            this.key = key;
        }

        public Class<T> getType() {
            return type;
        }

        public abstract void onResult(T result);
    }

    public static Store.CatalogEntry getSubscriptionItem() {
        // A wait of 0 never blocks; both the default and an empty string fall back to the built-in
        // SKU.
        String sku = getStringBlocking(TagManagerKeys.SUBSCRIPTION_SKU_2, 0, Store.ITEM_BACKUP_SUBSCRIPTION_4.sku);
        if (sku.equals("")) {
            sku = Store.ITEM_BACKUP_SUBSCRIPTION_4.sku;
        }

        return Store.getItem(sku);
    }

    public static Store.CatalogEntry getAnnualSubscriptionItem() {
        String sku = getStringBlocking(TagManagerKeys.ANNUAL_SUBSCRIPTION_SKU_2, 0, Store.ITEM_BACKUP_SUBSCRIPTION_ANNUAL_4.sku);
        if (sku.equals("")) {
            sku = Store.ITEM_BACKUP_SUBSCRIPTION_ANNUAL_4.sku;
        }

        return Store.getItem(sku);
    }

    public static Store.CatalogEntry getDisableAdsItem() {
        String sku = getStringBlocking(TagManagerKeys.DISABLE_ADS_SKU, 0, Store.ITEM_DISABLE_ADS_4.sku);
        if (sku.equals("")) {
            sku = Store.ITEM_DISABLE_ADS_4.sku;
        }

        return Store.getItem(sku);
    }

    public static long getDaysTrial() {
        // Blocks the calling thread for up to 60,000 ms, about 600 polls of 100 ms; a value of 0
        // is replaced by 5 days.
        long r = getLongBlocking(TagManagerKeys.DAYS_FULL_TRIAL, 60000, 5);
        if (r == 0) {
            r = 5;
        }

        return r;
    }

    /**
     * Try to get the long from the container.
     *
     * @param key      the key to look for
     * @param wait     the maximum milliseconds to wait for the container
     * @param _default the default value to use if time runs out or only the default container is loaded
     * @return the obtained long or default if not available
     */
    public static long getLongBlocking(String key, long wait, long _default) {
        Container container = getContainerBlocking(wait);
        // The bundled default container counts as unavailable, so the caller's default wins over
        // packaged values.
        if (container == null || container.isDefault()) {
            return _default;
        } else {
            return container.getLong(key);
        }
    }


    /**
     * Try to get the string from the container.
     *
     * @param key      the key to look for
     * @param wait     the maximum milliseconds to wait for the container
     * @param _default the default value to use if time runs out or only the default container is loaded
     * @return the obtained string or default if not available
     */
    public static String getStringBlocking(String key, long wait, String _default) {
        Container container = getContainerBlocking(wait);
        if (container == null || container.isDefault()) {
            return _default;
        } else {
            return container.getString(key);
        }
    }

    /**
     * Try to get the boolean from the container.
     *
     * @param key      the key to look for
     * @param wait     the maximum milliseconds to wait for the container
     * @param _default the default value to use if time runs out or only the default container is loaded
     * @return the obtained boolean or default if not available
     */
    public static boolean getBooleanBlocking(String key, long wait, boolean _default) {
        Container container = getContainerBlocking(wait);
        if (container == null || container.isDefault()) {
            return _default;
        } else {
            return container.getBoolean(key);
        }
    }

    /**
     * Try to get the double from the container.
     *
     * @param key      the key to look for
     * @param wait     the maximum milliseconds to wait for the container
     * @param _default the default value to use if time runs out or only the default container is loaded
     * @return the obtained double or default if not available
     */
    public static double getDoubleBlocking(String key, long wait, double _default) {
        Container container = getContainerBlocking(wait);
        if (container == null || container.isDefault()) {
            return _default;
        } else {
            return container.getDouble(key);
        }
    }

    /**
     * Polls every 100 ms, and a wait of 0 checks only once; a wait of 250 sleeps three times,
     * about 300 ms. Interrupts are swallowed and polling goes on.
     */
    private static Container getContainerBlocking(long wait) {
        Container container = getContainer();
        while (container == null && wait > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                //DO nothing.
            }
            container = getContainer();
            wait -= 100;
        }
        return container;
    }

    /**
     * Unlike the blocking getters, this also answers from the default container. When a container
     * exists, the listener runs at once on the calling thread; otherwise it runs later from
     * processQueuedRequests.
     */
    public static void getValue(ResultListener listener) {
        Container container = getContainer();
        if (container == null) {
            //the container isn't ready, queue it away for later.
            queuedRequests.add(listener);
        } else {
            //just grab it
            returnResult(listener, container);
        }
    }

    private static void returnResult(ResultListener listener, Container container) {
        if (listener.getType() == String.class) {
            listener.onResult(container.getString(listener.key));
        } else if (listener.getType() == Long.class) {
            listener.onResult(container.getLong(listener.key));
        } else if (listener.getType() == Boolean.class) {
            listener.onResult(container.getBoolean(listener.key));
        } else if (listener.getType() == Double.class) {
            listener.onResult(container.getDouble(listener.key));
        } else {
            throw new IllegalArgumentException("does not support " +
                    listener.getType().getName() + ". supported types are String, Long, Boolean, and Double.");
        }
    }

    public static Container getContainer() {
        ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null) {
            return containerHolder.getContainer();
        } else {
            return null;
        }
    }

    public static void processQueuedRequests() {
        Container container = getContainer();

        if (container != null) {
            // Each queued listener is answered once and the queue is then emptied; while no
            // container exists, requests stay queued.
            for (ResultListener listener : queuedRequests) {
                returnResult(listener, container);
            }
            queuedRequests.clear();
        }
    }
}
