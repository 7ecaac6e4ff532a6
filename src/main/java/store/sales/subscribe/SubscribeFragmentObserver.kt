/*
 * Reacts to LiveData emissions for the subscribe screen, picking a handler by kind and ignoring
 * null values. Screen states drive view visibility and texts. A successful purchase closes the
 * screen when the fragment is attached, records the last open, logs purchase analytics with the
 * days since install and queues a high-priority background task. A purchase error shows a Snackbar
 * and then clears the error in the view model's state. Offer emissions only log a view_item event.
 */
package store.sales.subscribe

import com.google.android.material.snackbar.Snackbar
import app.dispatch3.ActionRunner
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.brivinor.di.settings.AppSettingsImpl
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.store.sales.SubscribeFragment
import main.FragmentState as StoreEvent
import app.events.trackEvent
import kotlin.jvm.functions.Function1
import billing.analytics.PurchaseBundleFactory as StoreAnalytics
import billing.SubscriptionProductOffer
import app.subscribe.SubscribeScreenState
import app.events.AnalyticsEvents as EventLogger

class SubscribeFragmentObserver(
    private val fragment: SubscribeFragment,
    private val kind: Int
) : Function1<Any?, Unit> {

    // kind 0 observes the screen state, any other kind observes the loaded offer
    override fun invoke(data: Any?) {
        when (kind) {
            // A value of another type throws ClassCastException, and a null skips both handlers.
            0 -> (data as SubscribeScreenState?)?.let { handleScreenState(it) }
            else -> (data as SubscriptionProductOffer?)?.let { handleOfferState(it) }
        }
    }

    private fun handleScreenState(data: SubscribeScreenState) {
        val fragment = fragment
        val displayError = data.displayError
        val displayLoading = data.displayLoading
        val offerPrice = data.offerPrice

        val binding = fragment.binding
        val textButton = binding.textButton
        val label = binding.label

        // Trial and non-trial offers toggle independently, so both or neither can show.
        textButton.buttonRow.isVisible = data.displayNonTrialOffer
        label.button.isVisible = data.displayTrialOffer
        label.subtitle.text = fragment.getString(2132017974, offerPrice)
        textButton.label.text = fragment.getString(2132017723, offerPrice)
        label.title.text = fragment.getString(2132017722, data.trialLength)
        binding.linearLayout.isVisible = displayLoading
        // The error text and this button share one flag, so they always show and hide together.
        binding.textView.isVisible = displayError
        binding.button.isVisible = displayError

        if (data.purchaseSuccess) {
            // Navigation runs only while the fragment is attached, but the settings update and
            // analytics below run either way.
            if (fragment.isAdded) {
                fragment.eventViewModel.screenState.value = StoreEvent.PURCHASED
                fragment.findNavController().navigateUp()
            }
            (fragment.settings as AppSettingsImpl).touchLastOpen()

            val analytics = fragment.storeAnalytics
            // Assumes products already holds a SubscriptionProductOffer when a purchase succeeds;
            // a null or other value throws here.
            val bundle = StoreAnalytics.toAnalyticsBundle(fragment.subscribeViewModel.products.value!! as SubscriptionProductOffer)
            val events = analytics.analytics as EventLogger
            events.logEvent(bundle, "purchase")
            val prefs = (analytics.installTimingSettings.settings as AppSettingsImpl).getPrefs()
            val firstRunDateMs = prefs.getLong("first_run_date_time", 0L)
            // A stored 0 means no first-run time was recorded. Otherwise whole days come from
            // integer division: for example, 216,000,000 ms elapsed / 86,400,000 gives 2, with 2.5
            // days truncated.
            val daysSinceInstall = if (firstRunDateMs != 0L) {
                (System.currentTimeMillis() - firstRunDateMs) / 86400000L
            } else {
                Long.MAX_VALUE
            }
            // Long.MAX_VALUE serves only as the unknown marker, so an unknown install time logs 0
            // under its own key instead of a day count.
            if (daysSinceInstall != Long.MAX_VALUE) {
                events.logValue(daysSinceInstall, "at_purchase_days_installed")
            } else {
                events.logValue(0L, "at_purchase_days_installed_unknown")
            }
            BackgroundTasks.addHighPriorityTask(task = ActionRunner(8, analytics) as Runnable)
        }

        data.purchaseErrorMessage?.let { messageRes ->
            val root = fragment.binding.root
            Snackbar.make(root, root.resources.getText(messageRes), 0).show()
            val purchaseStatus = fragment.subscribeViewModel.screenState
            val state = purchaseStatus.value
            // Clearing the error and success flags keeps a re-sent state from showing the Snackbar
            // again or repeating the purchase branch. A null state is written back as null.
            purchaseStatus.value = state?.copy(purchaseErrorMessage = null, purchaseSuccess = false)
            val analytics = fragment.storeAnalytics
            val offer = fragment.subscribeViewModel.products.value!! as SubscriptionProductOffer
            analytics.analytics.trackEvent("Store", "subscribe", "subscribe_error")
        }

        val analytics = fragment.storeAnalytics
        // This runs on every screen state, so each emission logs one loading or loaded event.
        val action = if (displayLoading) "loading" else "loaded"
        analytics.analytics.trackEvent("Store", "load_inventory", action)
    }

    private fun handleOfferState(data: SubscriptionProductOffer) {
        val analytics = fragment.storeAnalytics
        val bundle = StoreAnalytics.toAnalyticsBundle(data)
        (analytics.analytics as EventLogger).logEvent(bundle, "view_item")
    }
}
