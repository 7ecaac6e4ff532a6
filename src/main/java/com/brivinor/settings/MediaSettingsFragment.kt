/*
 * Shows the media settings screen: vault location summary, default unvault mount, default player,
 * album and scan entries. onResume and onStop share settingsPending: while it is true, onStop
 * skips committing settings, and it is set by a busy state or by the result of door routing.
 * scanPending starts false and is set true at the end of each non-busy onResume, so only later
 * resumes run LockScreenHelper.routeToDoors. The companion's scan marks a full scan as required
 * and, when the scan service accepts the request, posts an ActivityRunnable to the UI thread.
 */
package com.brivinor.settings

import app.dialog.ProgressDialogManager
import android.os.Bundle
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.base.BaseActivity
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.login.LoginActivity
import dagger.hilt.android.AndroidEntryPoint
import app.doors.DoorManager
import javax.inject.Inject
import app.events.EventDispatcher
import preferenceutils.hide
import runnables.ActivityRunnable
import androidx.appcompat.app.AppCompatActivity
import app.hilt.fragments.MediaPreferenceClickListener
import app.hilt.fragments.MediaSettingsFragmentBase
import app.hilt.fragments.LockScreenHelper
import app.dispatch3.ActionRunner

@AndroidEntryPoint
class MediaSettingsFragment : MediaSettingsFragmentBase() {

    @Inject
    lateinit var settings: VaultLocation

    @Inject
    lateinit var mediaPrefs: EventDispatcher

    @Inject
    lateinit var disguiseManager: DoorManager

    @Inject
    lateinit var storage: StorageProvider

    override val titleRes = R.string.pref_media

    /**
     * Stays false until the first non-busy onResume completes; while it is false, onResume skips
     * the door routing.
     */
    private var scanPending = false

    /**
     * While true, onStop skips settings.commit. A busy state sets it, and routeToDoors can also
     * reset it to false.
     */
    private var settingsPending = false

    override fun onCreatePreferences(savedInstanceState: Bundle?,
                                     rootKey: String?) {
        addPreferencesFromResource(R.xml.prefs_media)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // checkSetUp always runs; a true result only sets scanPending to false.
        if (LoginActivity.checkSetUp(requireActivity(), disguiseManager)) {
            scanPending = false
        }
    }

    override fun onStop() {
        super.onStop()
        if (!settingsPending) {
            settings.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // The scan listener is reattached on every resume; !! throws if prefs_media has no scan
        // key.
        val scanPref = findPreference<Preference>("scan")!!
        scanPref.onPreferenceClickListener = ScanPreferenceClickListener(this)
        when {
            settings.busyState != 0 -> {
                settingsPending = true
            }
            else -> {
                // The lock check's result decides whether onStop skips committing settings.
                if (scanPending) {
                    settingsPending = LockScreenHelper.routeToDoors(activity as AppCompatActivity?, 0)
                }
                // The as cast throws if the host is not a BaseActivity. scanPending becomes true
                // only after the activity is registered, so routing starts on the next resume.
                ProgressDialogManager.setCurrentActivity(activity as BaseActivity?)
                .also {
                    scanPending = true
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findPreference<Preference>("show_all_items_album")!!.onPreferenceClickListener = MediaPreferenceClickListener(this, 0)

        // Each time the view is created, an ActionRunner built with 3 and this fragment is queued
        // as a realtime-priority background task.
        BackgroundTasks.addREALTIMEPriorityTask(task = ActionRunner(3, this) as Runnable)

        val vaultLoc = findPreference<Preference>("vault_location")!!
        vaultLoc.summary = VaultLocation.summaryOf(settings)

        val unvaultLoc = findPreference<Preference>("default_unvault_mount")
        if (unvaultLoc != null) {
            // With exactly one storage root, the unvault mount choice is hidden. Otherwise it gets
            // a listener and shows the stored mount, which is empty when unset. The cast requires
            // the injected StorageProvider to be a DeviceStorage.
            if ((storage as DeviceStorage).getStorageRoots().size == 1) {
                unvaultLoc.hide()
            } else {
                unvaultLoc.apply {
                    onPreferenceClickListener = MediaPreferenceClickListener(this@MediaSettingsFragment, 2)
                    summary = settings.getString("default_unvault_mount", "")
                }
            }
        }

        val videoPlayer = findPreference<Preference>("use_default_media_player")!!
        videoPlayer.onPreferenceClickListener = MediaPreferenceClickListener(this, 1)

        // The animated-previews checkbox is always hidden; the cast throws if this key maps to
        // another Preference type.
        val animatedPreviews = findPreference<Preference>("enable_animated_video_previews")!! as CheckBoxPreference
        animatedPreviews.hide()
    }

    companion object {
        fun scan(activityContext: AppCompatActivity, settings: VaultLocation) {
            // The flag is stored before the request, so it stays set even when requestScan returns
            // false and no runnable is posted.
            settings.putBoolean("fullscan_required", true)
            if (VaultImporter.scanService.value.requestScan()) {
                App.runOnUIThread(ActivityRunnable(activityContext, 6))
            }
        }
    }
}
