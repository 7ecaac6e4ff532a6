/*
 * Shows a beta welcome dialog at most once for the version 460912. showIfNeeded asks shouldShow,
 * which needs the default tier to be BETA, a stored last-shown version other than 460912, and a
 * first locale whose language passes the StringUtils.startsWith check against "en". After showing,
 * it dispatches a show event and saves 460912, so later calls return early.
 */
package com.brivinor.dialog

import strings.StringUtils
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.SubscriptionTier
import com.brivinor.lightspeed.TierDefaults
import app.events.EventDispatcher
import ui.HostActivity

class BetaWelcomeDialog {

    companion object {

        private fun shouldShow(activity: HostActivity, settings: VaultLocation): Boolean {
            if (TierDefaults.defaultTier != SubscriptionTier.BETA) {
                return false
            }
            // A missing key reads as 0, so on a first run this never matches and the locale check
            // decides.
            if ((settings as AppSettings).readInt("last_beta_welcome_shown_version", 0) == 460912) {
                return false
            }
            val language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage()
            return StringUtils.startsWith(language, "en", false)
        }

        fun showIfNeeded(activity: HostActivity, settings: VaultLocation, analytics: EventDispatcher) {
            if (shouldShow(activity, settings)) {
                val dialog = app.dialog.BetaWelcomeDialog(activity, analytics)
                dialog.show()
                EventDispatcher.dispatchEvent(dialog.analytics, "beta_dialog", "show", "version_460912")
                (settings as AppSettings).saveInt(460912, "last_beta_welcome_shown_version")
            }
        }
    }
}
