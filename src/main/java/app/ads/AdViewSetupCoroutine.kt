/*
 * Creates a banner AdView, attaches it to the layout, sizes it as an anchored adaptive banner for
 * the screen width, and starts loading an ad. It then registers an AdsLifecycleCallbacks in the
 * manager's composite observer, so later lifecycle events reach that view. Any exception is
 * logged, not rethrown.
 */
package app.ads

import android.util.DisplayMetrics
import android.util.Log
import android.widget.FrameLayout
import app.activity.CompositeActivityCallbacks
import app.host.HostActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal suspend fun AdsManagerImpl.setUpAdView(
    layout: FrameLayout,
    activity: HostActivity,
) = try {
    adView = AdView(context).apply {
        adUnitId = this@setUpAdView.adUnitId
    }
    layout.addView(adView)

    val adSize: AdSize = run {
        val display = activity.windowManager
            .defaultDisplay
        val displayMetrics = DisplayMetrics().apply {
            display.getMetrics(this)
        }
        // Width in dp, truncated: 1080 px at density 2.625 gives 411.43, so 411.
        val adWidth = (
            displayMetrics.widthPixels /
                displayMetrics.density
            ).toInt()
        Log.d(
            "AdsManager",
            "Ad width ${adWidth}px",
        )
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            activity, adWidth,
        )
    }
    (adView!!).setAdSize(adSize)

    val adRequest = AdRequest
        .Builder()
        .build()

    adView!!
        .loadAd(adRequest)

    check(adView != null) {
        "AdView must be prepared before listening to " +
            "lifecycle events!"
    }

    val lifecycleCallbacks = AdsLifecycleCallbacks(this@setUpAdView)
    // If this cast fails, or the check above fails, the exception goes to the catch below and the
    // callbacks are never registered.
    val observer = lifeCycleObserver as CompositeActivityCallbacks
    val callbacks = CompositeActivityCallbacks.mutableCopy(observer.callbacks)
    callbacks.add(lifecycleCallbacks)
    observer.callbacks = callbacks

    Unit
} catch (e: Exception) {
    Log.e(
        "AdsManager",
        "Error setting up ad view",
        e,
    )
}
