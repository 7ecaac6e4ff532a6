/*
 * Reacts to an interstitial's display events through the owning manager. Showing drops the spent
 * ad, marks the settings dirty, touches the last-open time and loads the next ad. Dismissal
 * touches the time again, clears dirty and stamps adSize with the current time. A failure to show
 * only drops the ad.
 */
package app.ads2

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.brivinor.di.settings.AppSettings

class FullScreenCallback(
    val owner: InterstitialAdManager
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        Log.d("InterstitialAds", "Ad was dismissed.")
        (owner.settings as AppSettings).touchLastOpen()
        (owner.settings as AppSettings).dirty = false
        owner.adSize.lastAccessMillis = System.currentTimeMillis()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when fullscreen content failed to show.
        Log.d("InterstitialAds", "Ad failed to show.")
        owner.interstitialAd = null
    }

    override fun onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        Log.d("InterstitialAds", "Ad showed fullscreen content.")
        owner.interstitialAd = null
        (owner.settings as AppSettings).dirty = true
        (owner.settings as AppSettings).touchLastOpen()
        // This runs after interstitialAd is set to null above; otherwise loadInterstitialAd would
        // return early and load nothing.
        owner.loadInterstitialAd()
    }
}
