/*
 * Loads and holds one Google Mobile Ads interstitial, using an ad unit id and two timing values
 * read from remote config when the manager is built. loadInterstitialAd starts a load only when no
 * ad is held. AdLoadCallback then stores or clears interstitialAd, and FullScreenCallback clears
 * it once the ad is shown and calls loadInterstitialAd again, so a fresh load follows each
 * display.
 */
package app.ads2

import android.content.Context
import android.util.Log
import app.activity.CompositeActivityCallbacks
import app.activity.LifecycleObserver
import app.events.EventDispatcher
import app.remoteconfig.RemoteConfigUtils
import app.util.timing.TimeWindow
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.StoragePaths

class InterstitialAdManager(
    val context: Context,
    val lifeCycleObserver: LifecycleObserver,
    val settings: VaultLocation,
    val analytics: EventDispatcher,
) : AdManager {

    val adUnitId: String
    val adSize: TimeWindow

    /**
     * Null means no ad is ready. AdLoadCallback and FullScreenCallback write this field, and
     * loadInterstitialAd reads it.
     */
    var interstitialAd: InterstitialAd? = null

    init {
        // The value is unused; the read makes sure StoragePaths is initialized.
        StoragePaths.pathsState
        adUnitId = RemoteConfigUtils.getString(context, 2132017189)
        val windowMs = RemoteConfigUtils.getInt(context, 2131427413)
        val minMs = RemoteConfigUtils.getInt(context, 2131427412)
        adSize = TimeWindow(minMs, windowMs)
    }

    /**
     * When interstitials may show: the window since the first start and the interval between two.
     */
    val timing: TimeWindow
        get() = adSize

    val activityCallbacks: CompositeActivityCallbacks
        get() = lifeCycleObserver as CompositeActivityCallbacks

    fun load() = loadInterstitialAd()

    fun loadInterstitialAd() {
        // A held ad blocks new requests until a callback sets it to null after the ad is shown or
        // fails to show.
        if (interstitialAd != null) {
            return
        }
        Log.d("InterstitialAds", "loadInterstitialAd")
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            AdLoadCallback(this@InterstitialAdManager)
        )
    }
}
