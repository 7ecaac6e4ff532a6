/*
 * Turns an integer id into a newly constructed application service, pulling every dependency from
 * the component's providers and casting it to the type the constructor expects. Each call to get()
 * builds a new object, and ids 0 to 19 each select one binding. A cast fails with
 * ClassCastException if a provider returns an unrelated type.
 */
package com.brivinor.lightspeed

import android.app.Application
import ads.AdConsentManager
import app.ads.AdsManagerImpl
import app.ads2.AdManager
import app.ads2.InterstitialAdManager
import app.activity.CompositeActivityCallbacks
import app.activity.LifecycleObserver
import app.doors.DoorComponentManager
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import player.PlayerController
import app.store.BillingSource
import app.store.StoreImpl
import app.wiring.BillingClientWrapper
import billing.BillingRepository
import app.wiring.ProductRepository
import app.wiring.PurchaseRepository
import billing.analytics.PurchaseBundleFactory
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.DriveAccountManagerImpl
import com.brivinor.di.sync.SyncAdapterImpl
import install.InstallTimingSettings
import inject.Provider2
import cleaner.CleanerSettings
import retry.RetryBackoff
import tracking.AdsAnalyticsTracker

// Builds the application-scoped binding selected by id.
class ServiceFactory(
    @JvmField val component: AppComponentImpl,
    @JvmField val id: Int
) : Provider2<Any> {

    /**
     * Dependencies are requested only inside the chosen branch, so building one binding calls
     * get() on just the providers that binding needs.
     */
    override fun get(): Any = when (id) {
        0 -> AppSettings(
            context = component.appModule.context,
            analytics = component.analyticsProvider.get() as EventDispatcher,
            storage = component.storageProvider.get() as StorageProvider
        )

        1 -> AnalyticsEvents(
            context = component.appModule.context
        )

        2 -> DeviceStorage(
            context = component.appModule.context
        )

        // Most services here take the settings binding as VaultLocation; id 0 builds AppSettings,
        // which needs both the analytics and storage providers.
        3 -> DriveAccountManagerImpl(
            context = component.appModule.context,
            appSettings = component.settingsProvider.get() as VaultLocation
        )

        4 -> SyncAdapterImpl(
            context = component.appModule.context,
            settings = component.settingsProvider.get() as VaultLocation,
            driveAccountManager = component.driveAccountManagerProvider.get() as DriveAccountManager
        )

        5 -> DoorComponentManager(
            context = component.appModule.context,
            settings = component.settingsProvider.get() as VaultLocation,
            analytics = component.analyticsProvider.get() as EventDispatcher
        )

        6 -> CleanerSettings(
            context = component.appModule.context
        )

        // AdsManagerImpl takes seven dependencies through its constructor, and the ad manager is
        // set afterwards.
        7 -> AdsManagerImpl(
            context = component.appModule.context,
            settings = component.settingsProvider.get() as VaultLocation,
            lifeCycleObserver = component.lifecycleObserverProvider.get() as LifecycleObserver,
            store = component.billingSourceProvider.get() as BillingSource,
            installTimingSettings = component.installTimingSettingsProvider.get() as InstallTimingSettings,
            analytics = component.analyticsProvider.get() as EventDispatcher,
            adConsentManager = component.adConsentManagerProvider.get() as AdConsentManager
        ).apply {
            // adManager is assigned after the constructor returns, so it is not available while
            // AdsManagerImpl is being constructed.
            adManager = component.adManagerProvider.get() as AdManager
        }

        // Each get() for id 8 creates a new instance and registers it with the Application, so
        // requesting it twice registers two sets of callbacks.
        8 -> CompositeActivityCallbacks().apply {
            // The callback set starts empty before registration. LinkedHashSet keeps entries in
            // the order they were added and ignores duplicates.
            callbacks = LinkedHashSet()
            (component.appModule.context.applicationContext as Application).registerActivityLifecycleCallbacks(
                this
            )
        }

        9 -> StoreImpl(
            context = component.appModule.context,
            lifeCycleObserver = component.lifecycleObserverProvider.get() as LifecycleObserver,
            storeAnalytics = component.purchaseBundleFactoryProvider.get() as PurchaseBundleFactory
        )

        10 -> PurchaseBundleFactory(
            analytics = component.analyticsProvider.get() as EventDispatcher,
            installTimingSettings = component.installTimingSettingsProvider.get() as InstallTimingSettings
        )

        11 -> InstallTimingSettings(
            appSettings = component.settingsProvider.get() as VaultLocation
        )

        // The consent manager is the only binding built with no dependencies.
        12 -> AdConsentManager()

        13 -> InterstitialAdManager(
            context = component.appModule.context,
            lifeCycleObserver = component.lifecycleObserverProvider.get() as LifecycleObserver,
            settings = component.settingsProvider.get() as VaultLocation,
            analytics = component.analyticsProvider.get() as EventDispatcher
        )

        14 -> AdsAnalyticsTracker(
            eventDispatcher = component.analyticsProvider.get() as EventDispatcher
        )

        15 -> PlayerController(
            appSettings = component.settingsProvider.get() as VaultLocation
        )

        // The purchase repository (16) and the product repository (19) both read from the billing
        // repository provider.
        16 -> PurchaseRepository(
            repo = (component.billingRepositoryProvider.get() as BillingRepository)
        )

        // Every BillingRepository gets its own RetryBackoff with a batch size of 10.
        17 -> BillingRepository(
            wrapper = component.billingClientWrapperProvider.get() as BillingClientWrapper,
            backoff = RetryBackoff(batchSize = 10)
        )

        // Only the context is needed to build the billing client wrapper that the billing
        // repository wraps.
        18 -> BillingClientWrapper(context = component.appModule.context)
        19 -> ProductRepository(
            repo = (component.billingRepositoryProvider.get() as BillingRepository)
        )

        else -> throw AssertionError(id)
    }
}
