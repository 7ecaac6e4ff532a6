/*
 * Base activity that wires a main activity's dependencies once and sends the back key to a stack
 * of handlers before normal key handling. inject() reads each dependency from the application
 * component reached through generatedComponent() and stores it on the activity, guarded so later
 * calls do nothing. Handlers are pushed onto backStack, and backPressHandlers exposes that same
 * stack to the observable interface. onKeyDown asks only the topmost handler and falls back to the
 * superclass when the stack is empty or the handler declines.
 */
package app.main

import android.view.KeyEvent
import app.ads.AdsManager
import app.activity.LifecycleObserver as AuxiliaryService
import app.back.BackPressHandler
import app.back.BackPressedObservable
import app.base.BaseActivity
import app.events.EventDispatcher as Analytics
import app.store.BillingSource as Store
import billing.analytics.PurchaseBundleFactory as StoreAnalytics
import cleaner.CleanerSettings as CoreService
import com.brivinor.di.settings.VaultLocation as Settings
import com.brivinor.di.storage.StorageProvider as Storage
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.lightspeed.ActivityComponentImpl
import com.brivinor.lightspeed.DriveAuthActivityComponent
import com.brivinor.main.MainActivity
import java.util.Stack
import tracking.AdsAnalyticsTracker as MediaAnalytics

abstract class InjectableActivity : BaseActivity(), BackPressedObservable {

    /**
     * Set before the first field is assigned, so a second inject() call skips the whole block and
     * keeps the instances already stored.
     */
    @JvmField
    var injected = false

    /**
     * Last pushed is first asked; it is the only handler onKeyDown consults.
     */
    @JvmField
    val backStack = Stack<BackPressHandler>()

    /**
     * Returns the stack itself rather than a copy, so handlers added or removed through the
     * interface change what onKeyDown sees.
     */
    override val backPressHandlers: MutableList<BackPressHandler>
        get() = backStack

    final override fun inject() {
        if (!injected) {
            injected = true
            // Precondition: the generated component must implement both MainActivityInjector and
            // DriveAuthActivityComponent, and the concrete activity must be a MainActivity, or
            // these casts throw ClassCastException.
            val injector = generatedComponent() as MainActivityInjector
            val activity = this as MainActivity
            val singletonComponent = (injector as DriveAuthActivityComponent).appComponent
            // Each provider's get() result is cast to the type the matching MainActivity field
            // expects and assigned to that field.
            activity.analytics = singletonComponent.analyticsProvider.get() as Analytics
            activity.settings = singletonComponent.settingsProvider.get() as Settings
            activity.storage = singletonComponent.storageProvider.get() as Storage
            activity.mediaAnalytics = singletonComponent.mediaAnalyticsProvider.get() as MediaAnalytics
            activity.coreService = singletonComponent.coreServiceProvider.get() as CoreService
            activity.driveAccountManager = singletonComponent.driveAccountManagerProvider.get() as DriveAccountManager
            activity.syncAdapter = singletonComponent.syncAdapterProvider.get() as SyncAdapter
            activity.auxiliaryService = singletonComponent.auxiliaryServiceProvider.get() as AuxiliaryService
            activity.store = singletonComponent.storeProvider.get() as Store
            activity.adsManager = singletonComponent.adsManagerProvider.get() as AdsManager
            activity.storeAnalytics = singletonComponent.storeAnalyticsProvider.get() as StoreAnalytics
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // If the top handler returns false, the key is passed to super as if no handler were
        // registered; lower handlers are not tried.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
            !backStack.empty() &&
            backStack.peek().handleBackPress()
        ) {
            // The topmost back pressed handler broke the chain
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
