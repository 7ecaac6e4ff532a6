/*
 * Shows the online backup settings screen from settings_online_backup. h0 caches the sync_now,
 * sync_login_out and sync_require_wifi preferences and routes their clicks, and those of
 * enable_settings_sync, through one SyncPrefClickListener. d0 refreshes the last-sync text and the
 * account state, then registers syncListener for the sync status action. a0 unregisters it, so the
 * two calls must stay paired. While registered, each status broadcast rewrites sync_now with
 * progress counts or the last-sync time.
 */
package com.brivinor.settings.activity

import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View

import androidx.preference.Preference

import auth.SignInHelper

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.wellenor.vaultyfree.R

import fragments.BaseSettingsFragment

import listeners.SyncPrefClickListener

import prefs.AppSettings

import sync.SyncStatusReceiver

class OnlineBackupSettingsFragment : BaseSettingsFragment() {

    override val titleRes: Int
        get() = R.string.settings_online_backup_title

    override fun A0(savedInstanceState: Bundle?, rootKey: String?) {
        z0(R.xml.settings_online_backup)
    }

    /**
     * One instance is shared by four preferences.
     */
    private val prefClickListener: Preference.d_2 = SyncPrefClickListener(this)

    /**
     * Cached by key in h0. sync_now is also looked up again by the receiver and by
     * updateSyncStatus when it is still null.
     */
    private var syncNowPref: androidx.preference.Preference? = null
    private var syncWifiPref: androidx.preference.Preference? = null
    private var syncLoginPref: androidx.preference.Preference? = null

    private val syncListener = object : SyncStatusReceiver() {
        // Nothing runs when t() returns null. Codes other than 0, 1, 2 and 5 leave the preference
        // unchanged.
        override fun onSyncStatus(status: Int, total: Long, progress: Long) {
            if (t() != null) {
                if (syncNowPref == null)
                    syncNowPref = e("sync_now")
                syncNowPref?.let { syncNowPref ->
                    when (status) {
                        // Idle: show the last sync time again
                        0 -> {
                            updateSyncStatus()
                        }

                        // Downloading
                        2 -> {
                            syncNowPref.G(false)
                            syncNowPref.M(D(R.string.syncing))
                            // Turns progress into a 1-based count. Progress 0 of total 3 shows as
                            // 1 and 3, and total.toInt() picks the plural form.
                            val cur = progress + 1
                            syncNowPref.K(
                                C().getQuantityString(
                                    R.plurals.downloading_files,
                                    total.toInt(),
                                    cur,
                                    total
                                )
                            )
                        }

                        // Uploading
                        1 -> {
                            // Same steps as the download branch, but with the uploading plural.
                            syncNowPref.G(false)
                            syncNowPref.M(D(R.string.syncing))
                            val cur = progress + 1
                            syncNowPref.K(
                                C().getQuantityString(
                                    R.plurals.uploading_files,
                                    total.toInt(),
                                    cur,
                                    total
                                )
                            )
                        }

                        // Sync starting
                        5 -> {
                            // Unlike the progress branches, K receives an empty string here.
                            syncNowPref.G(false)
                            syncNowPref.M(D(R.string.syncing))
                            syncNowPref.K("")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early when r() is null. Otherwise it reattaches the shared listener to sync_now and
     * passes K either the relative time of last_sync or an empty string. A missing value reads as
     * -1, and it, like 0 or any negative value, gives the empty string.
     */
    private fun updateSyncStatus() {
        if (r() == null)
            return

        if (syncNowPref == null)
            syncNowPref = e("sync_now")
        syncNowPref!!.G = prefClickListener

        val lastSync = AppSettings.getLong("last_sync", -1L)

        if (lastSync > 0)
            syncNowPref!!.K(E(
                    R.string.pref_sync_last_synced,
                    DateUtils.getRelativeTimeSpanString(lastSync)
            ))
        else
            syncNowPref!!.K("")
    }

    /**
     * The title resource follows hasCred. The account line is first cleared, then filled only from
     * the onAccount callback with account.E. syncWifiPref receives G(hasCred), so it follows the
     * sign-in state.
     */
    private fun updateAccountPrefs(hasCred: Boolean) {
        syncLoginPref!!.L(if (hasCred)
            R.string.pref_sync_logout_title
        else
            R.string.pref_sync_login_title)

        syncLoginPref!!.K("")

        object : SignInHelper.AccountCallback(t()) {
            override fun onAccount(account: GoogleSignInAccount) {
                syncLoginPref!!.K(E(
                        R.string.pref_sync_using_account,
                        account.E
                ))
            }
        }

        syncWifiPref!!.G(hasCred)
    }

    override fun h0(view: View, savedInstanceState: android.os.Bundle?) {
        super.h0(view, savedInstanceState)

        syncNowPref = e("sync_now")

        syncLoginPref = e("sync_login_out")
        syncLoginPref!!.G = prefClickListener

        // Not cached, since no other method reads it.
        val pref = e("enable_settings_sync")!!
        pref.G = prefClickListener

        syncWifiPref = e("sync_require_wifi")
        syncWifiPref!!.G = prefClickListener
    }

    override fun d0() {
        super.d0()

        updateSyncStatus()
        updateAccountPrefs(AppSettings.isSyncSignedIn())
        syncWifiPref!!.T = true

        // Registered on every d0 and unregistered in a0. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        m0().registerReceiver(
                syncListener,
                IntentFilter("com.zaldavio.vaulty.ACTION_UPDATE_SYNC_STATUS")
        )
    }

    override fun a0() {
        g0 = true
        m0().unregisterReceiver(syncListener)
    }
}
