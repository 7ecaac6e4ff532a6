package app.main

import com.brivinor.main.MainActivity
import app.ads.AdsManagerImpl
import kotlinx.coroutines.CoroutineScope

internal class AdsManagerStarter(
    private val activity: MainActivity,
) {
    /**
     * Casts to AdsManagerImpl, so any other adsManager type throws ClassCastException.
     */
    suspend fun run(scope: CoroutineScope) {
        (activity.adsManager as AdsManagerImpl).initConsent(activity)
    }
}
