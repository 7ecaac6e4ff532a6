package app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import app.activity.LifecycleObserver
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import install.InstallTimingSettings
import ads.AdConsentManager as CameraPermissionRequest
import app.remoteconfig.RemoteConfigUtils
import app.ads2.AdManager
import app.ads2.InterstitialAdManager
import app.store.BillingSource
import app.store.StoreImpl
import com.google.android.gms.ads.AdView
import com.brivinor.R
import com.brivinor.data.MediaQueries
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.SubscriptionTier
import com.brivinor.lightspeed.TierDefaults
import javax.inject.Inject

class AdsManagerImpl @Inject constructor(
    val context: Context,
    val settings: VaultLocation,
    internal val lifeCycleObserver: LifecycleObserver,
    val store: BillingSource,
    private val installTimingSettings: InstallTimingSettings,
    private val analytics: EventDispatcher,
    private val adConsentManager: CameraPermissionRequest
) : AdsManager {

    internal val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private var consentForm: AdManager? = null
    var adView: AdView? = null
    private var retryCount = 0

    /**
     * The interstitial source, set by the app component after construction.
     */
    var adManager: AdManager?
        get() = consentForm
        set(value) {
            consentForm = value
        }

    val interstitialAds: InterstitialAdManager?
        get() = consentForm as InterstitialAdManager?

    /**
     * The navigation destination the vault screen showed last.
     */
    var lastDestinationId = 0

    private val viewIds = arrayOf(R.id.ad_view, R.id.ad_prompt_text)

    private val hiddenViewIds = arrayOf(
        R.id.close_button,
        R.id.gifted_item_title,
        R.id.home_prompt_text,
        R.id.store_start,
        R.id.timer_up_title,
        R.id.quiet_label,
    )

    /**
     * The navigation destinations on entering which the banner comes back (viewIds) or is hidden
     * (hiddenViewIds).
     */
    val restoreAdDestinations: Array<Int>
        get() = viewIds

    val hideAdDestinations: Array<Int>
        get() = hiddenViewIds

    /**
     * An observer that does nothing keeps loadState active. It is never removed here, so it stays
     * attached as long as the LiveData lives.
     */
    init {
        (store as StoreImpl).loadState.observeForever { }
    }

    /**
     * Returns without prompting when shouldShowAds is false. Any exception is logged and
     * swallowed, so callers never see a failure.
     */
    override suspend fun initConsent(activity: Activity) {
        // shouldShowAds also logs a ViewsAds analytics event, so each call here emits one.
        if (!shouldShowAds()) {
            Log.d("AdsManager", "User won't see ads, skipping consent initialization")
            return
        }

        Log.d("AdsManager", "Initializing consent for ad users")
        try {
            val result = adConsentManager.requestUmpConsent(activity)

            when (result) {
                is ConsentSuccess -> {
                    Log.d("AdsManager", "Consent info updated successfully")
                    // The form is offered only after a success result. A failure result is only
                    // logged.
                    adConsentManager.showConsentFormIfRequired(activity)
                }

                is ConsentFailure -> {
                    Log.e("AdsManager", "Failed to update consent info: ${result.message}")
                }
            }
        } catch (e: Exception) {
            Log.e("AdsManager", "Error initializing consent", e)
        }
    }

    // Determines whether ads should be shown to the user based on install recency,
    // media count, subscription status, and reward time in the app's configuration.
    override fun shouldShowAds(): Boolean {
        // Ads are skipped while the install is still fresh.
        val installTime = RemoteConfigUtils.getInt(context, R.integer.install_timer)
        val isRecentInstall = installTimingSettings.isRecentInstall(installTime)

        // Check if the media count is above the required threshold.
        val mediaCount = MediaQueries.countItems(context)
        // The threshold is inclusive, so a vault holding exactly the configured count qualifies.
        val isWithinMediaCount = mediaCount >= RemoteConfigUtils.getInt(context, R.integer.media_count)

        // Calculate the remaining reward time and check if it is within 10 days.
        val appSettings = settings as AppSettings
        // A missing key reads as 0L, which gives a negative difference, so no reward applies.
        val rewardTime = appSettings.readLong("reward_end_time", 0L)
        val rewardMinusNow = rewardTime - System.currentTimeMillis()
        // 864,000,000 ms is 10 × 86,400,000 ms, or ten days. An end time already past also yields
        // false.
        val rewardWithin9days = rewardMinusNow > 0L && rewardMinusNow < 864_000_000L

        // Check if the user has made any purchases or explicitly disabled ads.
        val hasPurchases: Boolean = (store as StoreImpl).hasPurchases() || !appSettings.prefs().getBoolean("should_show_ads", true)

        val isPro = TierDefaults.defaultTier == SubscriptionTier.PRO

        val isNew = appSettings.isFirstRunWizard()

        // Determine if ads should be shown.
        val hasAds =
            isRecentInstall && isWithinMediaCount
                    && !rewardWithin9days && !hasPurchases && !isPro && !isNew

        // Determine the message based on conditions for displaying ads.
        val message = when {
            // The first true branch wins, so a purchase is reported ahead of every other reason.
            hasPurchases -> "purchased something"
            !isRecentInstall -> "fresh install"
            !isWithinMediaCount -> "small vault"
            rewardWithin9days -> "on reward"
            isNew -> "first run wizard"
            isPro -> "pro tier"
            else -> "ads"
        }

        Log.d("AdsManager", "ads type: $message")

        // Log the ad status event and return whether ads should be shown.
        (analytics as AnalyticsEvents).logEvent("ViewsAds", message)
        // The event is logged on every call, whatever the result.
        return hasAds
    }

    companion object
}
