/*
 * Shows the ad consent revocation preference only when the consent status reads 3 and the ads
 * manager says ads should be shown. Otherwise the preference is hidden. Any exception, including a
 * failed status read, also leaves it hidden. The preference is touched only while the fragment is
 * added and has a view.
 */
package app.hilt.fragments

import androidx.preference.Preference
import com.brivinor.settings.AboutSettingsFragment

class AdConsentRevocationUpdater(private val fragment: AboutSettingsFragment) {
    fun update() {
        try {
            // throws while the consent manager isn't initialized yet
            fragment.adConsentManager
            var canShow = false
            val consentObtained = try {
                fragment.adConsentManager.consentStatus == 3
            } catch (e: Exception) {
                false
            }
            if (consentObtained) {
                canShow = fragment.adsManager.shouldShowAds()
            }

            if (fragment.isAdded && fragment.view != null) {
                val pref = fragment.findPreference<Preference>("ad_consent_revocation")
                pref?.isVisible = canShow
            }
        } catch (e: Exception) {
            if (fragment.isAdded && fragment.view != null) {
                val pref = fragment.findPreference<Preference>("ad_consent_revocation")
                pref?.isVisible = false
            }
        }
    }
}
