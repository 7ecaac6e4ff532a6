/*
 * Starts the activity's ads manager consent flow from a coroutine when run.
 */
package app.main

import com.brivinor.main.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class AdsManagerStarter(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        activity.adsManager.initConsent(activity)
    }
}
