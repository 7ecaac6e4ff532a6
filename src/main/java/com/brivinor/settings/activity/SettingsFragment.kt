/*
 * Builds the settings screen from one of two preference XML files, chosen by whether the current
 * vault in the activity-shared view model is primary. `super.onCreate` runs `onCreatePreferences`
 * first, so `onCreate` can then look up the subscription entry and give every top-level preference
 * one shared click listener. Each resume retitles that entry from the billing state.
 */
package com.brivinor.settings.activity

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.forEach
import billing.Billing
import com.wellenor.vaultyfree.R
import listeners.SettingsPreferenceClickListener
import preferences.BasePreferenceFragment
import viewmodels.SettingsViewModel

class SettingsFragment : BasePreferenceFragment() {

    var manageSubscriptionPref: Preference? = null
    private val viewModel: SettingsViewModel by activityViewModels()

    val clickListener: Preference.OnPreferenceClickListener = SettingsPreferenceClickListener(this)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A null value, meaning no current vault yet, falls through to the subvault layout.
        val product = viewModel.currentVault.value
        if (product != null && product.isPrimary) {
            addPreferencesFromResource(R.xml.settings)
        } else {
            addPreferencesFromResource(R.xml.settings_subvault)
        }
    }

    fun updateSubscriptionTitle() {
        if (Billing.isSubscribed()) {
            // The `!!` throws if the loaded layout had no preference keyed "manage_subscription",
            // because `onCreate` would then have stored null.
            manageSubscriptionPref!!.setTitle(R.string.pref_sync_manage_subscription_title)
        } else {
            manageSubscriptionPref!!.setTitle(R.string.pref_upgrade_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manageSubscriptionPref = findPreference<Preference>("manage_subscription")
        // `forEach` walks only the direct children of the screen, so preferences nested inside a
        // category get no listener here.
        preferenceScreen.forEach { pref -> pref.onPreferenceClickListener = clickListener }
    }

    override fun onResume() {
        super.onResume()
        updateSubscriptionTitle()
        updateSubscriptionTitle()
    }
}
