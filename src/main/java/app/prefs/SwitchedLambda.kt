/*
 * Holds unrelated callbacks behind one function type, each reached by a fixed case index: a
 * preferences migration list, a settings summary update, billing offer building, LiveData and
 * Compose state writes, daily usage pruning inside a preferences edit, an albums selection change
 * and ad view removal after a store load. Each call returns what its branch yields: a migration
 * list for case 0, null for case 6 and Unit for every other case.
 */
package app.prefs

import albums.data.AlbumsRequest
import albums.model.AlbumsSelection
import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.MutableLiveData
import app.ads.AdsManagerImpl
import app.albums.view.AlbumsViewModel
import app.store.LoadState
import app.store.StoreImpl
import billing.BillingRepository
import billing.SubscriptionPricingPhase
import billing.SubscriptionProductOffer
import com.android.billingclient.api.ProductDetails
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.settings.OnlineBackupSettingsFragment
import usage.DailyUsageTracker

/**
 * One function object for many call sites: [caseIndex] picks the branch that runs,
 * [captured] is the object that branch works on.
 */
class SwitchedLambda(val caseIndex: Int, val captured: Any?) : (Any?) -> Any? {

    /**
     * Each branch casts captured and arg to the types its case expects, so a mismatched pair
     * throws ClassCastException. Any other index falls into the last branch.
     */
    override fun invoke(arg: Any?): Any? {
        return when (caseIndex) {
            // Case 0 serves as PreferencesStore's migrations provider and yields one migration
            // that reads the SharedPreferences file with the store's own name.
            0 -> {
                val store = captured as PreferencesStore
                val context = arg as Context
                val name = store.storeName
                listOf(SharedPreferencesMigration(context, name))
            }
            1 -> {
                val fragment = captured as OnlineBackupSettingsFragment
                val account = arg as GoogleSignInAccount
                val preference = fragment.loginOutPref
                // The summary is left as it was when loginOutPref is null; otherwise the string
                // resource is formatted with the account email.
                if (preference != null) {
                    preference.summary = fragment.getString(2132017802, account.email)
                }
                Unit
            }
            2 -> {
                val repository = captured as BillingRepository
                val productsById = arg as Map<*, *>
                val offers = ArrayList<SubscriptionProductOffer>()
                // Only the map's values are read. A product with a null offer list adds nothing,
                // and every offer entry of a product becomes its own SubscriptionProductOffer.
                for (product in productsById.values as Collection<ProductDetails>) {
                    val offerDetailsList = product.subscriptionOfferDetails
                    if (offerDetailsList != null) {
                        for (offerDetails in offerDetailsList as Iterable<ProductDetails.SubscriptionOfferDetails>) {
                            val offerToken = offerDetails.offerToken
                            val pricingPhases = offerDetails.pricingPhases
                            val phases = SubscriptionPricingPhase.createVaultyPricingPhaseList(pricingPhases)
                            offers.add(SubscriptionProductOffer(product, offerToken, phases))
                        }
                    }
                }
                // The whole list is replaced on each call, so an empty map publishes an empty
                // list, and two products with two offers and one offer publish three entries.
                repository.subscriptionOffers.value = offers
                Unit
            }
            4 -> {
                (captured as MutableLiveData<Any?>).value = arg
                Unit
            }
            6 -> {
                // Set entries holding today's stamp are reduced to that stamp, the others are removed;
                // the number kept is stored under the count key.
                val tracker = captured as DailyUsageTracker
                val preferences = arg as MutablePreferences
                val countKey = DailyUsageTracker.ACTIVE_TODAY_COUNT
                var activeCount = 0L
                for (entry in preferences.asMap().entries) {
                    // Only Set-valued entries are touched, so the Long count entry and other keys
                    // keep their values through the loop.
                    if (entry.value is Set<*>) {
                        val key = entry.key as Preferences.Key<Set<String>>
                        val value = entry.value as Set<*>
                        val today = tracker.dayStamp(System.currentTimeMillis())
                        if (value.contains(today)) {
                            preferences[key] = java.util.Set.of(today)
                            activeCount += 1L
                            continue
                        }
                        preferences.remove(key)
                    }
                }
                // Example: three sets of which two contain today become two single-stamp sets plus
                // a count of 2; with none matching, the count key is removed instead of holding 0.
                if (activeCount == 0L) {
                    preferences.remove(countKey)
                } else {
                    preferences[countKey] = activeCount
                }
                null
            }
            7 -> Unit
            8 -> {
                val fragment = captured as AlbumsFragment
                val selection = arg as AlbumsSelection
                val viewModel: AlbumsViewModel = fragment.albumsViewModel
                viewModel.selection().value = selection
                val request = viewModel.request
                val type = fragment.albumsConfig().type
                // A new AlbumsRequest carrying the fragment's configured type replaces the old
                // one; selection and request are both set before reload runs, and the pending
                // event is cleared last.
                request.value = AlbumsRequest(type)
                viewModel.reload()
                viewModel.pendingEvent.value = null
                Unit
            }
            10 -> {
                val controller = captured as AdsManagerImpl
                if ((arg as LoadState) == LoadState.Loaded) {
                    val settings = controller.settings
                    // Ads are shown only without purchases: hasPurchases true stores false under
                    // should_show_ads.
                    val showAds = !(controller.store as StoreImpl).hasPurchases()
                    (settings as AppSettings).saveBoolean("should_show_ads", showAds)
                    controller.shouldShowAds()
                    // When ads are off, the ad view is detached only if it exists and has a
                    // ViewGroup parent; nothing happens for states other than Loaded.
                    if (!controller.shouldShowAds()) {
                        val adView = controller.adView
                        if (adView != null && adView.parent != null) {
                            (adView.parent as? ViewGroup)?.removeView(controller.adView)
                        }
                    }
                }
                Unit
            }
            // Cases 27, 28 and the final branch write arg into a Compose state holder; a null arg
            // cannot be cast to the non-null primitive and throws.
            27 -> {
                (captured as MutableFloatState).floatValue = arg as Float
                Unit
            }
            28 -> {
                (captured as MutableIntState).intValue = arg as Int
                Unit
            }
            else -> {
                (captured as MutableLongState).longValue = arg as Long
                Unit
            }
        }
    }
}
