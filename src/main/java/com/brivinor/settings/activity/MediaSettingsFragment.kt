/*
 * Shows the media settings screen from settings_media and attaches listeners to its preferences in
 * h0 and d0. The unvault-mount preference goes to B0.g.T when there is exactly one storage mount,
 * and the animated-preview preference does too when the FFmpeg module can't be loaded. R, d0 and
 * a0 share scanNeeded and scanDeferred to decide when ScanPermission.check runs and when
 * AppSettings.onSettingsPaused is skipped.
 */
package com.brivinor.settings.activity

import android.os.Bundle

import androidx.preference.CheckBoxPreference

import callbacks.ShowAllItemsClickListener

import com.wellenor.vaultyfree.R
import com.brivinor.lightspeed.App
import com.brivinor.login.LoginActivity
import com.brivinor.ondemand.ModuleManager

import f.i_2

import fragments.BaseSettingsFragment

import lifecycle.ActivityTracker

import listeners.AnimatedPreviewsClickListener
import listeners.MediaPlayerClickListener
import listeners.ScanClickListener
import listeners.UnvaultMountClickListener
import listeners.VaultLocationCallback

import permissions.ScanPermission

import prefs.AppSettings

import scan.FullScanTask

import storage.StorageMounts

import sync.ScanState

import vault.VaultEvents

import z5.d_2

class MediaSettingsFragment : BaseSettingsFragment() {

    override val titleRes: Int
        get() = R.string.settings_media_and_view_title

    override fun A0(savedInstanceState: Bundle?, rootKey: String?) {
        z0(R.xml.settings_media)
    }

    /**
     * Cleared by R after a passing login check and set at the end of each d0 that finds busyCount
     * zero. So the first such d0 after R skips ScanPermission.check, and later ones run it.
     */
    private var scanNeeded: Boolean = false
    /**
     * Holds the result of ScanPermission.check, or true when d0 found busyCount nonzero. It keeps
     * its last value when d0 skips the check. While it is true, a0 skips onSettingsPaused.
     */
    private var scanDeferred: Boolean = false

    private fun updateVaultLocation() {
        val pref = e("vault_location")!!
        val path: String? = AppSettings.vaultLocation()
        pref.K(path)
    }

    override fun R(savedInstanceState: Bundle?) {
        super.R(savedInstanceState)
        if (LoginActivity.checkLogin(m0())) {
            scanNeeded = false
        }
    }

    override fun a0() {
        g0 = true

        if (!scanDeferred) {
            AppSettings.onSettingsPaused()
        }
    }

    override fun d0() {
        super.d0()

        // The scan listener is reattached on every d0, before the busy check, with this fragment
        // passed in.
        run {
            val scan = e("scan")!!
            scan.G = ScanClickListener(this)
        }

        if (AppSettings.busyCount != 0) {
            scanDeferred = true
        } else {
            if (scanNeeded) {
                scanDeferred = ScanPermission.check(r() as i_2, 0)
            }

            ActivityTracker.onActivityResumed(r() as d_2)
            scanNeeded = true
        }
    }

    override fun h0(view: android.view.View, savedInstanceState: Bundle?) {
        super.h0(view, savedInstanceState)

        var pref = e("show_all_items_album")!!
        pref.G = ShowAllItemsClickListener

        val f = VaultLocationCallback(this)
        VaultEvents.subscribe(null, f)

        updateVaultLocation()

        val mountPref = e("default_unvault_mount")

        if (mountPref != null) {
            // Zero or several mounts take the else branch. There, the preference gets a listener
            // and the stored default mount passed to K.
            if (StorageMounts.mounts().size == 1) {
                B0.g.T(mountPref)
            } else {
                mountPref.G = UnvaultMountClickListener(this)
                mountPref.K(AppSettings.defaultUnvaultMount())
            }
        }

        pref = e("use_default_media_player")!!
        pref.G = MediaPlayerClickListener

        pref = e("enable_animated_video_previews")!! as CheckBoxPreference
        // getFFmpeg returns null when the FFmpeg object can't be loaded. In that case the
        // preference is passed to B0.g.T and gets no listener.
        if (ModuleManager.getFFmpeg() != null) {
            pref.G = AnimatedPreviewsClickListener
        } else {
            B0.g.T(pref)
        }
    }

    /**
     * Stores fullscan_required=true before checking ScanState.canStart, so the flag is kept even
     * when no FullScanTask starts now.
     */
    companion object {
        @JvmStatic
        fun requestFullScan(i: i_2) {
            val e = AppSettings.preferences().edit()
            e.putBoolean("fullscan_required", true)
            e.apply()
            if (ScanState.canStart()) {
                App.runTask(FullScanTask(i))
            }
        }
    }


}
