package app.tasks2

import android.app.ActivityManager
import android.util.Log
import androidx.compose.ui.platform.AndroidComposeView
import app.billing.BillingClientHelper
import app.billing.InAppPurchaseLogger
import app.billing.PurchaseQueue
import app.store.EventStore
import app.compat2.CollectionUtils
import app.compat2.FlushConfig
import app.compat2.AppEventFlusher
import app.compat2.FlushBehavior
import app.compat2.SessionTracker
import app.compat2.UserDataStore
import app.ads.AdvertiserTracker
import app.ads.RuleUpdater
import app.events.deactivation.EventDeactivationManager
import app.events.filter.IntegrityFeatureSampler
import app.media3.MediaManager
import app.memory.MemoryInfoProvider
import app.models.ModelRequestManager
import app.remoteconfig.RemoteConfigUtils
import app.session.SessionInfoCache
import app.session.SessionInfoStore
import app.fensatix.FensaTixRegistry
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLoggerImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.CacheRegistry
import java.util.ArrayList
import org.json.JSONObject

/**
 * Runs one unit of SDK work chosen by taskId. Ids 0 to 20 pick a branch, and any other id runs the
 * event-deactivation branch. Most branches first check FensaTixRegistry and skip a component
 * already marked as crashed. They then record any throwable against that component, so one failure
 * turns it off for later runs instead of crashing the caller.
 */
class SdkBackgroundTask(val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                // The flushing flag is cleared on both the success path and the failure path, so a
                // throwing flush never leaves it stuck at true.
                val eventStore = AppEventQueue.isFlushing
                if (!FensaTixRegistry.isCrashed(AppEventQueue::class.java)) {
                    try {
                        val list = AppEventQueue.queue
                        for (eventStoreObj in list) {
                            eventStoreObj.flush(true)
                        }
                        eventStore.set(false)
                    } catch (t: Throwable) {
                        eventStore.set(false)
                        FensaTixRegistry.recordCrash(AppEventQueue::class.java, t)
                    }
                }
                return
            }

            1 -> {
                if (!FensaTixRegistry.isCrashed(MemoryInfoProvider::class.java)) {
                    // Only a throwable that is not an Exception is recorded here. Ordinary
                    // exceptions are dropped, so MemoryInfoProvider is not marked as crashed by
                    // them.
                    try {
                        val context = FacebookSdk.getApplicationContext()
                        val activityManager = context.getSystemService("activity") as ActivityManager
                        MemoryInfoProvider.initialize(activityManager)
                    } catch (e: Exception) {
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(MemoryInfoProvider::class.java, t)
                    }
                }
                return
            }

            2 -> return
            3 -> {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled")
                return
            }

            4 -> {
                AndroidComposeView.Companion.a()
                return
            }

            5 -> {
                val companion = App.Companion
                val value = CacheRegistry.value
                RemoteConfigUtils.getRemoteConfig()
                return
            }

            6 -> {
                SessionTracker.start()
                return
            }

            7 -> {
                if (!FensaTixRegistry.isCrashed(AppEventFlusher::class.java)) {
                    try {
                        val flusher = AppEventFlusher.instance
                        // The old flusher is released before a fresh EventStore replaces it, so
                        // its resources are freed first.
                        CollectionUtils.release(flusher)
                        AppEventFlusher.instance = EventStore()
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(AppEventFlusher::class.java, t)
                    }
                }
                return
            }

            8 -> {
                if (!FensaTixRegistry.isCrashed(AppEventFlusher::class.java)) {
                    try {
                        // Pending work is cleared first. The flush is then skipped in
                        // EXPLICIT_ONLY mode, leaving sending to explicit flush calls.
                        AppEventFlusher.pending = null
                        if (FlushConfig.config.getFlushBehavior() != FlushBehavior.EXPLICIT_ONLY) {
                            AppEventFlusher.flush(2)
                        }
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(AppEventFlusher::class.java, t)
                    }
                }
                return
            }

            9 -> {
                AppEventsLoggerImpl.Companion.a()
                return
            }

            10 -> {
                if (!FensaTixRegistry.isCrashed(UserDataStore::class.java)) {
                    try {
                        // The store is initialized if needed before clearing, so the clear reaches
                        // the shared preferences. Writing null removes the key, and apply()
                        // persists it asynchronously.
                        if (!UserDataStore.initialized.get()) {
                            Log.w("A", "initStore should have been called before calling setUserData")
                            UserDataStore.store.initStore()
                        }
                        UserDataStore.userData.clear()
                        val prefs = UserDataStore.sharedPreferences
                        val editor = prefs.edit()
                        editor.putString("com.facebook.appevents.UserDataStore.userData", null).apply()
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(UserDataStore::class.java, t)
                    }
                }
                return
            }

            11 -> {
                if (!FensaTixRegistry.isCrashed(AdvertiserTracker::class.java)) {
                    try {
                        val context = FacebookSdk.getApplicationContext()
                        val isLimited = PasswordVerifiedListener.advertiserIdProvider.isTrackingLimited(context)
                        if (!isLimited) {
                            val tracker = AdvertiserTracker.instance
                            // This inner check is keyed on the tracker instance, not the class. A
                            // failed rule update is recorded on the instance only, and the tracker
                            // is still enabled below.
                            if (!FensaTixRegistry.isCrashed(tracker)) {
                                try {
                                    val appId = FacebookSdk.getApplicationId()
                                    val settings = AppSettingsFetcher.fetchAppSettings(appId, false)
                                    val rules = settings?.rules
                                    if (rules != null) {
                                        val updater = RuleUpdater.updater
                                        updater.updateRules(rules)
                                    }
                                } catch (t: Throwable) {
                                    FensaTixRegistry.recordCrash(tracker, t)
                                }
                            }
                            // Enabling happens only when tracking is not limited, whether or not
                            // any rules were applied.
                            AdvertiserTracker.enabled = true
                        }
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(AdvertiserTracker::class.java, t)
                    }
                }
                return
            }

            12 -> {
                val context = FacebookSdk.getApplicationContext()
                var purchases: ArrayList<*>? = BillingClientHelper.getPurchases(context, InAppPurchaseLogger.billingClient)
                // If the first query finds nothing, purchases is reset to null and the legacy
                // billing service is tried by reflection. A missing client, class or
                // getPurchaseHistory method yields an empty list. A throw leaves null, and that
                // null is what gets logged.
                if (purchases.isEmpty()) {
                    val billingClient = InAppPurchaseLogger.billingClient
                    purchases = null
                    if (!FensaTixRegistry.isCrashed(BillingClientHelper::class.java)) {
                        try {
                            val result = ArrayList<Any>()
                            if (billingClient != null) {
                                val helper = BillingClientHelper.instance
                                val billingClass = helper.findBillingClass(context, "com.android.vending.billing.IInAppBillingService")
                                if (billingClass != null) {
                                    val historyMethod = helper.findMethod(billingClass, "getPurchaseHistory")
                                    if (historyMethod != null) {
                                        val service = helper.createService(context, billingClient)
                                        purchases = helper.parsePurchases(service)
                                    } else {
                                        purchases = result
                                    }
                                } else {
                                    purchases = result
                                }
                            } else {
                                purchases = result
                            }
                        } catch (t: Throwable) {
                            FensaTixRegistry.recordCrash(BillingClientHelper::class.java, t)
                        }
                    }
                }
                InAppPurchaseLogger.logPurchases(context, purchases, false)
                return
            }

            13 -> {
                val context = FacebookSdk.getApplicationContext()
                val inapp = BillingClientHelper.getPurchases(context, InAppPurchaseLogger.billingClient)
                // In-app purchases are logged with false and subscriptions with true. subsList
                // stays null when the helper is marked crashed or the query throws.
                InAppPurchaseLogger.logPurchases(context, inapp, false)
                val billingClient = InAppPurchaseLogger.billingClient
                var subsList: ArrayList<*>? = null
                if (!FensaTixRegistry.isCrashed(BillingClientHelper::class.java)) {
                    try {
                        val helper = BillingClientHelper.instance
                        val future = helper.queryPurchases(context, billingClient, "subs")
                        subsList = helper.parsePurchases(future)
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(BillingClientHelper::class.java, t)
                    }
                }
                InAppPurchaseLogger.logPurchases(context, subsList, true)
                return
            }

            14 -> {
                val code = AlarmManagerSchedulerBroadcastReceiver.a
                return
            }

            15 -> {
                PurchaseQueue.flush()
                return
            }

            16 -> {
                // Session info is read from the store only once; later runs keep the cached value.
                if (SessionInfoCache.cachedSessionInfo == null) {
                    SessionInfoCache.cachedSessionInfo = SessionInfoStore.store.getStoredSessionInfo()
                }
                return
            }

            17 -> {
                val requestManager = ModelRequestManager.instance
                if (!FensaTixRegistry.isCrashed(ModelRequestManager::class.java)) {
                    try {
                        val context = FacebookSdk.getApplicationContext()
                        val prefs = context.getSharedPreferences("com.facebook.internal.MODEL_STORE", 0)
                        var modelsStr = prefs.getString("models", null)
                        var models: JSONObject
                        // A missing or empty string gives an empty JSONObject, which always fails
                        // the cache check below.
                        if (modelsStr == null || modelsStr.length == 0) {
                            models = JSONObject()
                        } else {
                            models = JSONObject(modelsStr)
                        }
                        val lastRequestTime = prefs.getLong("model_request_timestamp", 0L)
                        // Stored models are reused only when the ModelRequest feature is on,
                        // models are non-empty, a timestamp exists and it is under three days old.
                        // For example, a request made two days ago gives a diff of 172800000 ms,
                        // which is under 259200000 ms, so the models are reused. Any other case
                        // leaves isCacheValid false and forces a fetch.
                        var isCacheValid = false
                        if (FeatureChecker.isEnabled(FeatureName.ModelRequest)) {
                            if (models.length() != 0) {
                                if (!FensaTixRegistry.isCrashed(requestManager)) {
                                    if (lastRequestTime != 0L) {
                                        try {
                                            val now = System.currentTimeMillis()
                                            val diff = now - lastRequestTime
                                            // Stored models are reused for up to three days
                                            isCacheValid = diff < 259200000L
                                        } catch (t: Throwable) {
                                            FensaTixRegistry.recordCrash(requestManager, t)
                                            isCacheValid = false
                                        }
                                    } else {
                                        isCacheValid = false
                                    }
                                }
                            }
                        }
                        // A successful fetch is stored together with a fresh timestamp, which
                        // restarts the three-day window.
                        if (!isCacheValid) {
                            val fetched = requestManager.fetchModels()
                            if (fetched != null) {
                                models = fetched
                                prefs.edit()
                                    .putString("models", models.toString())
                                    .putLong("model_request_timestamp", System.currentTimeMillis())
                                    .apply()
                            } else {
                                // When the fetch returns null, nothing is applied, not even models
                                // already stored.
                                return
                            }
                        }
                        // Models are applied before onModelsLoaded is signalled.
                        requestManager.applyModels(models)
                        requestManager.onModelsLoaded()
                    } catch (e: Exception) {
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(ModelRequestManager::class.java, t)
                    }
                }
                return
            }

            18 -> {
                if (!FensaTixRegistry.isCrashed(ModelRequestManager::class.java)) {
                    try {
                        EventDeactivationManager.scheduleFetch()
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(ModelRequestManager::class.java, t)
                    }
                }
                return
            }

            19 -> {
                if (!FensaTixRegistry.isCrashed(ModelRequestManager::class.java)) {
                    try {
                        if (!FensaTixRegistry.isCrashed(IntegrityFeatureSampler::class.java)) {
                            try {
                                // enabled is set before the flag lookup. If that lookup throws,
                                // enabled stays true and sampled keeps its old value.
                                IntegrityFeatureSampler.enabled = true
                                val appId = FacebookSdk.getApplicationId()
                                IntegrityFeatureSampler.sampled = FeatureFlags.isEnabled("FBSDKFeatureIntegritySample", appId, false)
                            } catch (t: Throwable) {
                                FensaTixRegistry.recordCrash(IntegrityFeatureSampler::class.java, t)
                            }
                        }
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(ModelRequestManager::class.java, t)
                    }
                }
                return
            }

            20 -> {
                val delegate = MediaManager.driveAccountLazy
                return
            }

            else -> {
                if (!FensaTixRegistry.isCrashed(EventDeactivationManager::class.java)) {
                    try {
                        val enabled = EventDeactivationManager.enabled
                        // The flag is set before refresh. A later run that sees it set skips the
                        // refresh, and it stays set even if refresh throws.
                        if (!enabled.get()) {
                            enabled.set(true)
                            EventDeactivationManager.instance.refresh()
                        }
                    } catch (t: Throwable) {
                        FensaTixRegistry.recordCrash(EventDeactivationManager::class.java, t)
                    }
                }
                return
            }
        }
    }
}
