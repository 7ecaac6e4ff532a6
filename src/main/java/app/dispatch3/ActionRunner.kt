package app.dispatch3

import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import app.actioncenter.BasePage
import app.hilt.fragments.TransportContextHandler
import app.media3.r_2
import com.brivinor.data.ContentManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.lightspeed.VaultNavDirections
import com.brivinor.main.MainActivity
import com.brivinor.settings.MediaSettingsFragment
import dagger.hilt.android.EntryPointAccessors
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder

/**
 * A task or click action, selected by [kind], on [target]. It runs as a Runnable on a background
 * queue or the UI thread, and as the primary action of an action center notice.
 */
class ActionRunner(private val kind: Int, private val target: Any) : Runnable, () -> Unit {

    override fun run() {
        invoke()
    }

    override fun invoke() {
        when (kind) {
            // The main vault was opened from the launcher: new media are picked up in the
            // background.
            1 -> VaultImporter.startBackground(target as MainActivity)

            // The vault location is resolved off the UI thread (the first time it probes the
            // storages), then shown as the preference summary.
            3 -> {
                val fragment = target as MediaSettingsFragment
                val summary = AppSettings.summaryOf(fragment.settings as AppSettings)
                // The vault's size, which a new location must have room for, is read here too;
                // the picker opens on a tap once it is known.
                val vaultSize = ContentManager.getVaultFileSize(App.getContext())
                fragment.activity?.runOnUiThread {
                    val preference = fragment.findPreference<Preference>("vault_location")
                    preference?.summary = summary
                    preference?.onPreferenceClickListener = TransportContextHandler(vaultSize, fragment)
                }
            }

            // A purchase went through: the subscription flag is set at once, without waiting
            // for the main screen to read the store again.
            8 -> (EntryPointAccessors.fromApplication(App.getContext(), r_2::class.java).getSettings() as AppSettings)
                .saveBoolean("subscribed", true)

            13 -> navigate(target as BasePage, VaultNavDirections.actionGlobalSyncSetupFragment())
            14 -> navigate(target as BasePage, VaultNavDirections.actionGlobalSettingsFragment())
            15 -> navigate(target as BasePage, VaultNavDirections.actionGlobalSetPinNav())

            // Built off the UI thread, shown on it.
            21 -> (target as AlertDialogBuilder).show()

            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }

    private fun navigate(page: BasePage, directions: NavDirections) {
        val host = page.host ?: return
        NavHostFragment.findNavController(host).navigate(directions)
    }
}
