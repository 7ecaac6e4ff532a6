/*
 * Chooses where the app goes when this screen starts. On first run it opens the setup flow.
 * Otherwise it goes to the albums screen, and first opens the subscribe screen when a backup trial
 * has ended, its end notice was not dismissed and there is no subscription.
 */
package com.brivinor.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.store.BillingSource
import app.store.StoreImpl
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import navigation.navigate

@AndroidEntryPoint
class LoginFragment : Fragment() {

    @Inject
    lateinit var settings: VaultLocation

    @Inject
    lateinit var store: BillingSource

    override fun onStart() {
        super.onStart()

        // Both injected fields are cast to their concrete types, so a different binding throws
        // ClassCastException. The return keeps the albums navigation below from also running.
        if ((settings as AppSettings).isFirstRunWizard) {
            navigate(LoginFragmentDirections.actionLoginFragmentToSetUpNav())
            return
        }

        // A start time of 0 is the default when the key is absent and means no trial was ever
        // started, so the trial check is skipped.
        if ((settings as AppSettings).readLong("backup_trial_start_time", 0L) > 0) {

            // check if the trial is active
            if (!(settings as AppSettings).isBackupTrialActive) {
                // check if the trial view was dismissed
                val trialEndViewDismissed = (settings as AppSettings).prefs.getBoolean("trial_end_view_dismissed", false)

                if (!trialEndViewDismissed) {

                    // if the user has no subscription, show the subscribe fragment
                    if (!(store as StoreImpl).hasSubscriptions()) {
                        findNavController().navigate(R.id.subscribeFragment)
                    }
                }
            }
        }

        // Runs in every case except the first-run wizard, even after the subscribe screen was
        // opened above. It passes collection id 0 instead of the -1 default.
        navigate(LoginFragmentDirections.actionLoginFragmentToAlbumsFragment(0))
    }
}
