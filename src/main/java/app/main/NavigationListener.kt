/*
 * Reacts to navigation destination changes in two ways chosen by kind. Kind 0 drives the banner ad
 * and the interstitial ad: it shows or hides the banner by destination, loads or shows the
 * interstitial on particular transitions, and records the last destination. Any other kind reports
 * the screen name to analytics and sets the action button and drawer listener for the new
 * destination. Both paths read their collaborators from the MainActivity passed in.
 */
package app.main

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brivinor.albums.actionbutton.VaultyActionButton
import com.brivinor.main.MainActivity
import app.activity.CompositeActivityCallbacks
import app.ads.AdsManagerImpl
import app.events.AnalyticsEvents
import app.ads2.InterstitialAdManager
import app.remoteconfig.RemoteConfigUtils

class NavigationListener(
    val activity: MainActivity,
    val kind: Int
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        when (kind) {
            0 -> {
                val adsManager = activity.adsManager
                val destinationId = destination.id
                val ads = adsManager as AdsManagerImpl
                // The whole ad path, including the update of lastDestinationId at the end, runs
                // only for positive ids while ads are enabled.
                if (destinationId > 0 && ads.shouldShowAds()) {
                    val previousId = ads.lastDestinationId
                    // Restore is decided from either the new destination's membership or the
                    // destination the ads path saw before this one.
                    if (destinationId in ads.restoreAdDestinations || previousId == 2131362660) {
                        Log.d("AdsManager", "restoreAd")
                        if (ads.shouldShowAds()) {
                            ads.adView?.let {
                                it.visibility = View.VISIBLE
                                it.resume()
                            }
                        }
                    }
                    // Checked after the restore step, so a destination in both sets ends with the
                    // banner hidden and paused.
                    if (destinationId in ads.hideAdDestinations) {
                        Log.d("AdsManager", "hideAd")
                        ads.adView?.let {
                            it.visibility = View.GONE
                            it.pause()
                        }
                    }
                    // One destination triggers a load of the interstitial; showing is considered
                    // only when arriving at another destination coming directly from that one.
                    if (destinationId != 2131361921) {
                        if (destinationId == 2131362380) {
                            (ads.interstitialAds as InterstitialAdManager).load()
                        }
                    } else if (previousId == 2131362380) {
                        // Showing also needs a remote-config flag to be true.
                        if (RemoteConfigUtils.getBoolean(ads.context, 2131034117)) {
                            val interstitial = ads.interstitialAds as InterstitialAdManager
                            val timing = interstitial.timing
                            val current = (interstitial.activityCallbacks as CompositeActivityCallbacks).currentActivity
                            // All three gates must hold: a live, non-finishing current activity,
                            // the start delay passed since startTime, and the show interval passed
                            // since lastShown.
                            if (current != null && !current.isFinishing &&
                                timing.startTime + timing.startDelay < System.currentTimeMillis() &&
                                timing.lastShown + timing.showInterval < System.currentTimeMillis()
                            ) {
                                (interstitial.analytics as AnalyticsEvents).logEvent("Ads", "Step", "attempt_show_interstitial")
                                // With a chance read from remote config, navigates to another
                                // destination in place of the ad and stamps lastShown.
                                if (RemoteConfigUtils.rollChance(current, 2131427417)) {
                                    Navigation.findNavController(current, 2131362245).navigate(2131361878, null, null)
                                    timing.lastShown = System.currentTimeMillis()
                                } else {
                                    val interstitialAd = interstitial.interstitialAd
                                    if (interstitialAd != null) {
                                        // show() throwing IllegalStateException is logged and
                                        // otherwise ignored, so navigation goes on.
                                        try {
                                            interstitialAd.show(current)
                                        } catch (e: IllegalStateException) {
                                            Log.d(
                                                "InterstitialAds",
                                                "interstitial is not setup because the user does not have internet",
                                                e
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Becomes previousId for the next change.
                    ads.lastDestinationId = destinationId
                }
            }
            else -> {
                val analytics = activity.analytics
                // removePrefix leaves the name unchanged when it does not start with that prefix.
                val screenName = destination.displayName.removePrefix("com.example.vaultyfree:id/")
                (analytics as AnalyticsEvents).onScreenChange(screenName)
                when (destination.id) {
                    // Removing the drawer listener before adding it keeps it registered once,
                    // however many times this destination is reached.
                    2131361923 -> {
                        (activity.views.actionButton as VaultyActionButton).visibility = View.VISIBLE
                        ((activity.views.actionButton as VaultyActionButton).binding.fab as FloatingActionButton).show()
                        (activity.views.drawerLayout as DrawerLayout).removeDrawerListener(activity.navigationDelegate)
                        (activity.views.drawerLayout as DrawerLayout).addDrawerListener(activity.navigationDelegate)
                        // Brings the drawer toggle's indicator in line with the drawer's current
                        // state.
                        activity.navigationDelegate.syncState()
                    }
                    // These destinations hide the action button but keep the drawer listener
                    // registered and synced.
                    2131362278, 2131362597, 2131362745 -> {
                        (activity.views.actionButton as VaultyActionButton).visibility = View.GONE
                        (activity.views.drawerLayout as DrawerLayout).removeDrawerListener(activity.navigationDelegate)
                        (activity.views.drawerLayout as DrawerLayout).addDrawerListener(activity.navigationDelegate)
                        activity.navigationDelegate.syncState()
                    }
                    else -> {
                        (activity.views.actionButton as VaultyActionButton).visibility = View.GONE
                        (activity.views.drawerLayout as DrawerLayout).removeDrawerListener(activity.navigationDelegate)
                    }
                }
            }
        }
    }
}
