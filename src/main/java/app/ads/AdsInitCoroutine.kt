/*
 * Starts Mobile Ads initialization with the manager's own context, then sets up the banner on the
 * main dispatcher without waiting for the InitializationListener; any exception from either step
 * is logged.
 */
package app.ads

import android.util.Log
import android.widget.FrameLayout
import app.host.HostActivity
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdsManagerImpl.initAds(
    adView: FrameLayout,
    context: HostActivity
) {
    try {
        MobileAds.initialize(
            this.context,
            InitializationListener(),
        )
        withContext(Dispatchers.Main) {
            setUpAdView(adView, context)
        }
    } catch (e: Exception) {
        Log.e("AdsManager", "Error initializing ads", e)
    }
}
