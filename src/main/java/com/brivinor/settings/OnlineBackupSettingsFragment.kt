/*
 * Shows the online backup screen with sync-now, local storage, Drive storage, require-Wi-Fi and
 * sign-in entries. onCreatePreferences and onViewCreated each look up these preferences into
 * nullable fields, attach the shared OnlineBackupPreferenceHandler and refresh the summaries.
 * Every later access uses ?., so a missing key is skipped. onResume refreshes the last-sync text
 * and login state and registers OnlineBackupSyncListener for the sync-status broadcast, and onStop
 * unregisters it. updateStorageSummary fills local usage directly and starts a thread running
 * OnlineBackupRunnable for the Drive entry.
 */
package com.brivinor.settings

import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.View
import androidx.preference.Preference
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import app.prefs.SwitchedLambda
import androidx.core.content.ContextCompat
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import androidx.activity.result.contract.ActivityResultContracts
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import app.events.EventDispatcher
import app.hilt.fragments.OnlineBackupPreferenceHandler
import app.hilt.fragments.OnlineBackupRunnable
import app.hilt.fragments.OnlineBackupSettingsFragmentBase
import app.hilt.fragments.OnlineBackupSyncListener

@AndroidEntryPoint
class OnlineBackupSettingsFragment : OnlineBackupSettingsFragmentBase() {

    @Inject
    lateinit var mediaPrefs: EventDispatcher

    @Inject
    lateinit var settings: VaultLocation

    @Inject
    lateinit var driveAccountManager: DriveAccountManager

    @Inject
    lateinit var syncAdapter: SyncAdapter

    /**
     * Assigned in onCreatePreferences and again in onViewCreated. It is null when prefs_sync lacks
     * the key, and then the ?. updates do nothing.
     */
    @JvmField
    var syncNowPref: Preference? = null
    var localStoragePref: Preference? = null
    @JvmField
    var drivePref: Preference? = null
    var syncErrorsPref: Preference? = null
    var requireWifiPref: Preference? = null
    var loginOutPref: Preference? = null

    override val titleRes = R.string.pref_backup

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        setPreferencesFromResource(R.xml.prefs_sync, rootKey)
        syncNowPref = findPreference("sync_now")
        localStoragePref = findPreference("local_storage")
        drivePref = findPreference("drive_storage")
        syncErrorsPref = findPreference("sync_errors")
        requireWifiPref = findPreference("sync_require_wifi")
        loginOutPref = findPreference("sync_login_out")

        syncNowPref?.onPreferenceClickListener = preferenceClickListener
        loginOutPref?.onPreferenceClickListener = preferenceClickListener
        findPreference<Preference>("enable_settings_sync")?.onPreferenceClickListener = preferenceClickListener
        requireWifiPref?.onPreferenceClickListener = preferenceClickListener

        updateLastSyncSummary()
        updateStorageSummary()
        syncErrorsPref?.isVisible = false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        syncNowPref = findPreference("sync_now")
        localStoragePref = findPreference("local_storage")
        drivePref = findPreference("drive_storage")
        syncErrorsPref = findPreference("sync_errors")
        requireWifiPref = findPreference("sync_require_wifi")
        loginOutPref = findPreference("sync_login_out")

        syncNowPref?.onPreferenceClickListener = preferenceClickListener
        loginOutPref?.onPreferenceClickListener = preferenceClickListener
        findPreference<Preference>("enable_settings_sync")?.onPreferenceClickListener = preferenceClickListener
        requireWifiPref?.onPreferenceClickListener = preferenceClickListener

        updateLastSyncSummary()
        updateStorageSummary()
        syncErrorsPref?.isVisible = false
    }

    /**
     * Built once with the fragment, so the same receiver instance is registered in onResume and
     * unregistered in onStop.
     */
    private val syncStatusReceiver = OnlineBackupSyncListener(this)

    override fun onStop() {
        super.onStop()
        requireActivity().unregisterReceiver(syncStatusReceiver)
    }

    override fun onResume() {
        super.onResume()
        updateLastSyncSummary()
        updateLoginState(settings.isSyncLoggedIn())
        requireWifiPref?.isPersistent = true
        // The receiver is registered on the activity, so the unregisterReceiver call in onStop
        // must also go through requireActivity().
        ContextCompat.registerReceiver(
            requireActivity(),
            syncStatusReceiver,
            IntentFilter("com.zaldavio.vaulty.ACTION_UPDATE_SYNC_STATUS"),
            4
        )
    }

    fun updateLastSyncSummary() {
        // A stored time above 0 shows a relative span such as "5 minutes ago"; 0 or the -1 default
        // shows the not-synced text. Both branches set the same title and enable the entry.
        val lastSync = settings.getLong("last_sync", -1L)
        if (lastSync > 0) {
            syncNowPref?.apply {
                title = getString(R.string.sync_now_refresh)
                summary = getString(R.string.last_sync, DateUtils.getRelativeTimeSpanString(lastSync))
                isEnabled = true
            }
        } else {
            syncNowPref?.apply {
                title = getString(R.string.sync_now_refresh)
                summary = getString(R.string.sync_not_synced)
                isEnabled = true
            }
        }
    }

    fun updateStorageSummary() {
        // Used space is totalSpace minus usableSpace of the vault's volume: 64 GB total with 20 GB
        // usable shows 44 GB used. A missing vault directory shows the setup text instead.
        val dir = File(settings.getVaultPath())
        if (dir.exists()) {
            val totalSpace = dir.totalSpace
            val used = totalSpace - dir.usableSpace
            localStoragePref?.summary =
                getString(
                    R.string.local_storage_format,
                    Formatter.formatShortFileSize(requireContext(), used),
                    Formatter.formatShortFileSize(requireContext(), totalSpace)
                )
        } else {
            localStoragePref?.summary =
                getString(R.string.need_setup)
        }
        // The Drive entry shows a checking text, and each call starts a new thread running
        // OnlineBackupRunnable.
        drivePref?.summary = getString(R.string.checking_backup_status)
        Thread(
            OnlineBackupRunnable(this, 0)
        ).start()
    }

    fun updateLoginState(loggedIn: Boolean) {
        loginOutPref?.apply {
            this.title = context.getString(if (loggedIn) {
                R.string.sync_logout_title
            } else {
                R.string.sync_setup_title
            })
            this.summary = ""
        }
        // The silent-auth result goes to a SwitchedLambda built with 1 and this fragment. The
        // Wi-Fi requirement is enabled only while logged in.
        driveAccountManager.doSilentAuth(SwitchedLambda(1, this) as (GoogleSignInAccount) -> Unit)
        requireWifiPref?.isEnabled = loggedIn
    }

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * Although declared after the methods, it is initialized at construction with the other
     * properties, so it is set before onCreatePreferences attaches it.
     */
    private val preferenceClickListener = OnlineBackupPreferenceHandler(this)

    /**
     * It is registered during construction, which meets the rule that registerForActivityResult
     * must be called before the fragment starts. Results go to a separate
     * OnlineBackupPreferenceHandler instance.
     */
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), OnlineBackupPreferenceHandler(this))
}
