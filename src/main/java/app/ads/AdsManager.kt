package app.ads

import android.app.Activity

/**
 * Ads as the vault screen drives them: the consent request when the screen starts, and whether
 * ads are shown at all.
 */
interface AdsManager {
    suspend fun initConsent(activity: Activity)

    fun shouldShowAds(): Boolean
}
