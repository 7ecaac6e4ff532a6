/*
 * Shows the subscription offers and starts a purchase when either offer button is tapped.
 * SubscribeViewModel supplies the title, price, product and product list, which are observed for
 * the view's lifetime. A CameraState model receives RESUMED or PAUSED as the fragment resumes and
 * pauses. onAttach fetches settings and the purchase-bundle factory from the application
 * component. startCheckout logs a begin_checkout event, saves a timestamp one minute ahead, and
 * then runs the billing flow on the IO dispatcher in the view model's scope.
 */
package com.brivinor.store.sales

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.flow.internal.MultiCallbackLambda
import store.sales.subscribe.SubscribeFragmentObserver
import store.sales.subscribe.SubscribeFragmentProvider
import store.sales.subscribe.ViewModelStoreProvider
import androidx.lifecycle.viewModelScope
import app.events.dispatchEvent
import app.support.AppUtils
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import dagger.hilt.android.EntryPointAccessors
import com.brivinor.di.settings.AppSettings
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSubscribeBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.main.CameraState
import main.FragmentState
import billing.analytics.PurchaseBundleFactory
import strings.resolveString
import app.subscribe.SubscribeViewModel

/**
 * Fragment that shows the subscription offers and starts the checkout.
 */
@Suppress("UNCHECKED_CAST")
@AndroidEntryPoint
open class SubscribeFragment : Fragment() {

    lateinit var binding: FragmentSubscribeBinding

    /**
     * One owner lazy backs both the store and the extras of subscribeViewModel, so both use the
     * same owner. NONE means no locking.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE, MultiCallbackLambda(5, SubscribeFragmentProvider(this, 3)) as () -> ViewModelStoreOwner)

    val subscribeViewModel by createViewModelLazy(SubscribeViewModel::class, ViewModelStoreProvider(owner, 0) as () -> ViewModelStore, ViewModelStoreProvider(owner, 1) as () -> CreationExtras)
    /**
     * The store, factory and extras are each taken from their own SubscribeFragmentProvider, so
     * this model does not use the fragment's default factory.
     */
    val eventViewModel by ViewModelLazy(
        CameraState::class,
        SubscribeFragmentProvider(this, 0) as () -> ViewModelStore,
        SubscribeFragmentProvider(this, 2) as () -> ViewModelProvider.Factory,
        SubscribeFragmentProvider(this, 1) as () -> CreationExtras,
    )

    @Inject lateinit var settings: AppSettings

    @Inject lateinit var storeAnalytics: PurchaseBundleFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach, so these assignments replace any values injected there. The
        // cast throws if the entry point is not an AppComponentImpl.
        val component = EntryPointAccessors.fromApplication(context, ComponentMarker::class.java) as AppComponentImpl
        settings = component.settingsProvider.get() as AppSettings
        storeAnalytics = component.purchaseBundleFactoryProvider.get() as PurchaseBundleFactory
    }

    /**
     * The view models come from the app's graph, as for the activity.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppUtils.providePageRepository(requireActivity(), super.defaultViewModelProviderFactory)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the view itself. bind throws if the
        // layout lacks the views that FragmentSubscribeBinding expects.
        val view = layoutInflater.inflate(com.brivinor.lightspeed.R.layout.activity_manage_subscription, container, false)
        binding = FragmentSubscribeBinding.bind(view)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Together with onPause, this keeps screenState equal to whether this screen is in the
        // foreground.
        eventViewModel.screenState.value = FragmentState.RESUMED
    }

    override fun onPause() {
        super.onPause()
        eventViewModel.screenState.value = FragmentState.PAUSED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pads the root by the system-bar insets and consumes them so child views see none. For
        // example, a 63px top bar and a 126px bottom bar give a top padding of 63 and a bottom
        // padding of 126.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right,
                bottom = insets.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
        subscribeViewModel.title.value = resolveString(requireContext(), 2132017959)
        subscribeViewModel.price.observe(viewLifecycleOwner) { binding.description.text = it }
        // Only binding.button follows the product. The offer buttons that call startCheckout stay
        // enabled.
        subscribeViewModel.product.observe(viewLifecycleOwner) { binding.button.isEnabled = it != null }
        subscribeViewModel.screenState.observe(viewLifecycleOwner, SubscribeFragmentObserver(this, 0)::invoke)
        subscribeViewModel.products.observe(viewLifecycleOwner, SubscribeFragmentObserver(this, 1)::invoke)
        binding.labelOption.button.setOnClickListener { startCheckout() }
        binding.textButtonOption.button.setOnClickListener { startCheckout() }
        binding.button.setOnClickListener { }
        // Routing through the back dispatcher lets any registered back callbacks run before the
        // default handling.
        binding.closeButton.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    private fun startCheckout() {
        // product.value!! throws NullPointerException if an offer button is tapped before a
        // product has been posted.
        storeAnalytics.analytics
            .dispatchEvent(
                PurchaseBundleFactory.toAnalyticsBundle(subscribeViewModel.product.value!!), "begin_checkout"
            )
        // Saves now plus 60,000 ms. For example, a current time of 1,000 ms saves 61,000.
        settings.saveLong(System.currentTimeMillis() + 60_000, "last_open") // 1min
        // The view model and activity are captured up front, so the coroutine never calls
        // requireActivity, which throws once the fragment is detached.
        val viewModel = subscribeViewModel
        val activity = requireActivity()
        // The billing flow runs off the main thread, and viewModelScope cancels it when the view
        // model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.launchBillingFlow(activity)
        }
    }
}
