/*
 * Ties ad work to activity lifecycle events. Creating a LoginActivity preloads an interstitial
 * when shouldShowAds allows, and pausing, resuming or pre-destroying a MainActivity pauses,
 * resumes or destroys the banner. On pre-destroy it also removes itself from the manager's
 * CompositeActivityCallbacks observer, undoing the registration made in setUpAdView.
 */
package app.ads

import android.app.Activity
import android.os.Bundle
import app.activity.ActivityLifecycleListener
import app.activity.CompositeActivityCallbacks
import app.ads2.InterstitialAdManagerImpl
import com.brivinor.login.LoginActivity
import com.brivinor.main.MainActivity

internal class AdsLifecycleCallbacks(
    private val adsManager: AdsManagerImpl
) : ActivityLifecycleListener {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        when {
            activity is LoginActivity -> adsManager.run {
                if (shouldShowAds()) {
                    (interstitialAds as InterstitialAdManagerImpl).loadInterstitialAd()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        when {
            // Pausing is unconditional, while resuming below also requires shouldShowAds.
            activity is MainActivity ->
                adsManager.adView?.pause()
        }
    }

    override fun onActivityPreDestroyed(activity: Activity) {
        when {
            activity is MainActivity -> adsManager.run {
                adView?.destroy()
                val observer = lifeCycleObserver as CompositeActivityCallbacks
                val callbacks = CompositeActivityCallbacks.mutableCopy(observer.callbacks)
                // Once observer.callbacks is replaced by the reduced list, this instance receives
                // no further events.
                callbacks.remove(this@AdsLifecycleCallbacks)
                observer.callbacks = callbacks
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        when {
            activity is MainActivity -> adsManager.run {
                if (shouldShowAds())
                    adView?.resume()
            }
        }
    }
}
