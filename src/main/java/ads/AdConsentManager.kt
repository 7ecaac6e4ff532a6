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
}
