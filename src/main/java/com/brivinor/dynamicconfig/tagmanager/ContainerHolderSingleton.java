/*
 * Loads the Tag Manager container and keeps the resulting holder in one static volatile field.
 * initializeTagManager asks for the container with a bundled raw resource as fallback and a 5
 * second callback timeout. The callback stores the holder, logs container details, then flushes
 * the requests that TagManagerHelper queued while no container was available. getContainerHolder
 * returns null until that callback runs.
 */
package com.brivinor.dynamicconfig.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.brivinor.lightspeed.R;
import com.brivinor.log.DebugLog;

import java.util.concurrent.TimeUnit;

/**
 * Holds the Tag Manager container holder
 */
public class ContainerHolderSingleton {
    /**
     * volatile so that a holder written by the callback is seen by threads polling in
     * TagManagerHelper.getContainerBlocking.
     */
    private volatile static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        ContainerHolderSingleton.containerHolder = containerHolder;
    }

    public static void initializeTagManager(Context context) {
        TagManager tagManager = TagManager.getInstance(context);
        tagManager.setVerboseLoggingEnabled(true);

        // The onResult method will be called as soon as one of the following happens:
        //     1. a saved container is loaded
        //     2. if there is no saved container, a network container is loaded
        //     3. the 5 second timeout occurs
        tagManager.loadContainerPreferFresh("GTM-XXXXXXX", R.raw.gtm_default_container)
                .setResultCallback(containerHolderResultCallback, 5, TimeUnit.SECONDS);
    }

    private static ResultCallback<ContainerHolder> containerHolderResultCallback = new ResultCallback<ContainerHolder>() {
        @Override
        public void onResult(ContainerHolder containerHolder) {
            // Must come before processQueuedRequests, which reads the container through this class
            // and does nothing while it is null.
            setContainerHolder(containerHolder);
            DebugLog.log(DebugLog.Tag.GTM, "containerId " + containerHolder.getContainer().getContainerId());
            DebugLog.log(DebugLog.Tag.GTM, "container version is " + containerHolder.getContainer().getString("Container Version"));
            // Elapsed time since refresh; a refresh at 1000 ms when now is 4000 ms logs 3000ms
            // ago.
            DebugLog.log(DebugLog.Tag.GTM, "last refresh time was " + (System.currentTimeMillis() - containerHolder.getContainer().getLastRefreshTime()) + "ms ago");
            DebugLog.log(DebugLog.Tag.GTM, "default container " + containerHolder.getContainer().isDefault());
            TagManagerHelper.processQueuedRequests();
            if (!containerHolder.getStatus().isSuccess()) {
            }
        }
    };
}
