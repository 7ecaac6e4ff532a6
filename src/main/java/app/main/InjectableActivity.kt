package app.main

import android.view.KeyEvent
import app.ads.AdsManager
import app.activity.LifecycleObserver
import app.back.BackPressHandler
import app.back.BackPressedObservable
import app.base.BaseActivity
import app.events.EventDispatcher
import app.store.BillingSource
import billing.analytics.PurchaseBundleFactory
import cleaner.CleanerSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.lightspeed.ActivityComponentImpl
import com.brivinor.main.MainActivity
import java.util.Stack
import tracking.AdsAnalyticsTracker

abstract class InjectableActivity : BaseActivity(), BackPressedObservable {

    @JvmField
    var injected = false

    override val backPressHandlers = Stack<BackPressHandler>()

    /**
     * The flag makes injection run once. It is set before the fields are filled, so a provider
     * that throws is not retried on a later call.
     */
    final override fun inject() {
        if (!injected) {
            injected = true
            val injector = generatedComponent() as MainActivityInjector
            // Every subclass must be MainActivity; any other subclass fails here with
            // ClassCastException.
            val activity = this as MainActivity
            val singletonComponent = (injector as ActivityComponentImpl).singletonComponent
            activity.analytics = singletonComponent.analyticsProvider.get() as EventDispatcher
            activity.settings = singletonComponent.settingsProvider.get() as VaultLocation
            activity.storage = singletonComponent.storageProvider.get() as StorageProvider
            activity.mediaAnalytics = singletonComponent.mediaAnalyticsProvider.get() as AdsAnalyticsTracker
            activity.coreService = singletonComponent.cleanerSettingsProvider.get() as CleanerSettings
            activity.driveAccountManager = singletonComponent.driveAccountManagerProvider.get() as DriveAccountManager
            activity.syncAdapter = singletonComponent.syncAdapterProvider.get() as SyncAdapter
            activity.auxiliaryService = singletonComponent.lifecycleObserverProvider.get() as LifecycleObserver
            activity.store = singletonComponent.billingSourceProvider.get() as BillingSource
            activity.adsManager = singletonComponent.adsManagerProvider.get() as AdsManager
            activity.storeAnalytics = singletonComponent.purchaseBundleFactoryProvider.get() as PurchaseBundleFactory
        }
    }

    /**
     * Only the handler on top of the stack, the last pushed, is asked. If it returns false, the
     * key goes to the default handling and lower handlers are never consulted.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
            !backPressHandlers.empty() &&
            backPressHandlers.peek().onBackPressed()
        ) {
            // The topmost back pressed handler broke the chain
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
