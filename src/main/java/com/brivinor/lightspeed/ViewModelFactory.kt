/*
 * Maps an id to a new view model, taking each dependency from the component's providers. For id 1,
 * settings are read through the holder's app component. Any id other than 0 to 3 throws
 * AssertionError with that id.
 */
package com.brivinor.lightspeed

import androidx.lifecycle.o0
import app.dispatch4.MappingFunction
import app.events.EventDispatcher
import app.store.BillingSource
import app.subscribe.SubscribeViewModel
import app.viewmodel2.AppViewModel
import app.wiring.ProductRepository
import app.wiring.PurchaseRepository
import com.brivinor.di.settings.VaultLocation
import com.brivinor.media.pager.MediaPagerViewModel
import inject.Provider2
import com.brivinor.di.settings.AppSettings
import store.sales.subscribe.SubscribeViewModel as SalesViewModel
import slideshow.ImageSlideQueue as SlideshowViewModel

// Builds the view model binding selected by id.
class ViewModelFactory(
    @JvmField val component: AppComponentImpl,
    @JvmField val holder: SwitchingProviders,
    @JvmField val id: Int
) : Provider2<Any> {

    override fun get(): Any = when (id) {
        0 -> {
            val purchaseRepository = component.purchaseRepositoryProvider.get() as PurchaseRepository
            val viewModel = AppViewModel()
            // The result of this call is not stored, and the view model is returned as it was
            // constructed.
            o0.g(
                purchaseRepository.purchases,
                MappingFunction(9)
            )
            viewModel
        }
        1 -> MediaPagerViewModel(
            settings = component.settingsProvider.get() as VaultLocation,
            analytics = component.analyticsProvider.get() as EventDispatcher,
            slideshowController = SlideshowViewModel(
                settings = holder.appComponent.settingsProvider.get() as AppSettings
            )
        )
        2 -> SubscribeViewModel(
            productRepository = component.productRepositoryProvider.get() as ProductRepository,
            purchaseRepository = component.purchaseRepositoryProvider.get() as PurchaseRepository
        )
        3 -> SalesViewModel(
            store = component.billingSourceProvider.get() as BillingSource
        )
        else -> throw AssertionError(id)
    }
}
