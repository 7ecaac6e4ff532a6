/*
 * Stores the outcome of an interstitial load in its InterstitialAdManager: a failure clears
 * interstitialAd, and a success stores the ad and attaches a FullScreenCallback for the same
 * manager.
 */
package app.ads2

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdLoadCallback(
    val owner: InterstitialAdManager
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Handle the error
        Log.d("InterstitialAds", adError.message)
        // A null ad lets loadInterstitialAd send a new request.
        owner.interstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d("InterstitialAds", "Ad was loaded.")
        owner.interstitialAd = interstitialAd
        interstitialAd.fullScreenContentCallback = FullScreenCallback(owner)
    }
}
