package ads

import android.app.Activity
import app.ads.ConsentFailure
import app.ads.ConsentResult

/**
 * The ad consent of the user (Google's User Messaging Platform, which this build does not have):
 * the consent information cannot be requested, so no consent is ever given and no form is shown.
 */
class AdConsentManager {
    suspend fun requestUmpConsent(activity: Activity): ConsentResult =
        ConsentFailure("User Messaging Platform not available")

    suspend fun showConsentFormIfRequired(activity: Activity) {
    }

    /**
     * The consent status as the platform reports it (3: obtained): without it none is obtained, so
     * it stays 0 (unknown).
     */
    val consentStatus: Int
        get() = 0

    /**
     * Forgets the consent given; none is kept.
     */
    fun reset() {
    }

    /**
     * The platform's form for changing the consent: there is none, so it reports no change.
     */
    suspend fun showPrivacyOptionsForm(activity: Activity): Boolean = false
}
