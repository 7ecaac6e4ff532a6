/*
 * Shows the media settings screen: a rescan row, two rows that bump the synced settings version, a
 * vault location picker and a default unvault mount picker. Vault location setup runs as a
 * background task that loads writable vault locations into the shared mounts field. It then
 * enables that row on the UI thread, and the default unvault mount dialog reads the same field.
 * The unvault mount row is removed when exactly one writable mount exists. onResume and onPause
 * share isResuming and loggingOut to decide when to recheck vault access and when to record the
 * last-open time. A timing started in onCreate is stopped whenever the vault location summary is
 * refreshed.
 */
package com.brivinor.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.easytracker.Analytics;
import com.android.easytracker.AnalyticsTrackedPreferenceActivity;
import com.brivinor.analytics.AnalyticsAppSpeed;
import com.brivinor.data.ContentManager;
import com.brivinor.dialog.SelectVaultLocationDialog;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.helpers.ThreadedBackgroundProcessManager;
import com.brivinor.lightspeed.R;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.login.LoginActivity;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.Storage;
import com.brivinor.storage.unvaultmountselect.SelectUnvaultMountDialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class MediaSettingsActivity extends AnalyticsTrackedPreferenceActivity {
    private static final String tag = "Vaulty-VaultyOptions";
    /**
     * Null until the background task in setupVaultLocationPreference fills it; both location
     * dialogs are handed this field.
     */
    ArrayList<File> mounts;
    /**
     * Stays false until the first onResume finishes, so the vault access check runs only on later
     * returns to this screen.
     */
    private boolean isResuming = false;
    /**
     * When true, onPause skips Settings.setLastOpen; it is set on a nonzero collection id, or from
     * the access check's result.
     */
    private boolean loggingOut = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Timing starts before checkSetUp, so it starts even when no preferences are inflated. It
        // is stopped in updateVaultLocationPreference.
        AnalyticsAppSpeed.startTiming(AnalyticsAppSpeed.KEY_CUSTOM_VAULT_LOCATION);
        if (LoginActivity.checkSetUp(this)) {
            addPreferencesFromResource(R.layout.settings_media);
            setupScanPreference();
            setupShowAllItemsAlbumPreference();
            setupVaultLocationPreference();
            setupDefaultUnvaultMountPreference();
            setupUseDefaultMediaPlayerPreference();
            this.isResuming = false;
        }
    }

    private void setupScanPreference() {
        // The long-press listener is set on the whole list, so it covers every row and not only
        // the scan row.
        setupScanLongpress();
        findPreference("scan").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Analytics.trackEvent(MediaSettingsActivity.this.getPackageName(), "click", preference.getKey(), 0L);
                // Passes true so the scanners are asked to validate the vault location.
                MediaSettingsActivity.scan(MediaSettingsActivity.this, true);
                return true;
            }
        });
    }

    public static void scan(Activity activityContext, boolean validateVaultLocation) {
        // Below SDK 19 a MEDIA_MOUNTED broadcast for the external storage root is sent before
        // scanning; newer versions skip it.
        if (Build.VERSION.SDK_INT < 19) {
            activityContext.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // The full-scan completion status is reset before the scanners start, so a completed run
        // is recorded afresh.
        Settings.resetFullScanCompletionStatus();
        Scanners.runScannersAsync(activityContext, validateVaultLocation);
    }

    private void setupScanLongpress() {
        ListView listView = getListView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled;
                ListView parentListView = (ListView) parent;
                ListAdapter listAdapter = parentListView.getAdapter();
                Object obj = listAdapter.getItem(position);
                if (obj == null || !(obj instanceof View.OnLongClickListener)) {
                    handled = false;
                } else {
                    View.OnLongClickListener longListener = (View.OnLongClickListener) obj;
                    handled = longListener.onLongClick(view);
                }
                return handled;
            }
        });
    }

    private void setupDefaultUnvaultMountPreference() {
        Preference default_unvault_mount = findPreference("default_unvault_mount");
        // With exactly one writable mount there is nothing to choose, so the row is removed; with
        // zero or several it is kept and wired.
        if (Storage.getWritableMountFiles(this).size() == 1) {
            getPreferenceScreen().removePreference(default_unvault_mount);
        } else {
            setupDefaultUnvaultMountPreference(default_unvault_mount);
        }
    }

    private void setupShowAllItemsAlbumPreference() {
        findPreference("show_all_items_album").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Folders are refreshed and the synced settings version is bumped; returning false
                // lets the preference's own click handling still run.
                ContentManager.refreshFolders();
                Settings.incrementSyncedSettingsVersion(true);
                return false;
            }
        });
    }

    private void setupUseDefaultMediaPlayerPreference() {
        findPreference("use_default_media_player").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only the synced settings version is bumped here; returning false keeps the
                // preference's default click handling.
                Settings.incrementSyncedSettingsVersion(true);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nonzero current collection id closes the screen at once; loggingOut is set so onPause
        // does not record the last-open time.
        if (Settings.getCurrentCollectionId() != 0) {
            this.loggingOut = true;
            finish();
            return;
        }
        // Access is rechecked only on resumes after the first one; the result decides whether
        // onPause records the last-open time.
        if (this.isResuming) {
            this.loggingOut = ActivityUtils.checkVaultAccess(this, 0);
        }
        StaticProgressDialog.onResume(this);
        this.isResuming = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.loggingOut) {
            Settings.setLastOpen(getApplicationContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void selectVaultLocation(long vaultSize) {
        // The dialog receives the mounts list and current vault size; when it is dismissed, the
        // summary is refreshed whatever the user chose.
        new SelectVaultLocationDialog(this, this.mounts, vaultSize) {
            @Override
            public void onDismissDialog(DialogInterface dialogInterface) {
                MediaSettingsActivity.this.updateVaultLocationPreference();
            }
        }.show();
    }

    private void updateVaultLocationPreference() {
        File newVaultLocation = Settings.getVaultFolderBeingMovedTo();
        Preference vaultLocation = findPreference("vault_location");
        // A pending move target, when set, is shown in place of the current vault location.
        if (newVaultLocation != null) {
            vaultLocation.setSummary(newVaultLocation.getPath());
        } else {
            vaultLocation.setSummary(Settings.getVaultyLocation(this));
        }
        AnalyticsAppSpeed.stopTiming(this, AnalyticsAppSpeed.KEY_CUSTOM_VAULT_LOCATION);
    }

    private void setupVaultLocationPreference() {
        // Cache clearing, finding vault locations and reading the vault size run off the UI thread
        // at priority 10. The row is wired and enabled only when at least one location is found,
        // and only from a posted UI-thread runnable.
        ThreadedBackgroundProcessManager.addTask(new ThreadedBackgroundProcessManager.PriorityRunnable(10, null) {
            @Override
            public void execute() {
                Storage.clearCache();
                MediaSettingsActivity.this.mounts = Storage.getWritableVaultFiles(MediaSettingsActivity.this);
                if (MediaSettingsActivity.this.mounts.size() > 0) {
                    final long vaultSize = ContentManager.getVaultFileSize(MediaSettingsActivity.this);
                    final Preference vaultLocation = MediaSettingsActivity.this.findPreference("vault_location");
                    Context context = vaultLocation.getContext();
                    // The UI update is posted only when the preference's context is an Activity;
                    // otherwise the row is left as inflated.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vaultLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        MediaSettingsActivity.this.selectVaultLocation(vaultSize);
                                        return true;
                                    }
                                });
                                vaultLocation.setTitle(R.string.pref_vault_location);
                                vaultLocation.setEnabled(true);
                                vaultLocation.setSelectable(true);
                            }
                        });
                    }
                }
            }
        });
        // Runs right away, without waiting for the background task, so the summary is filled in
        // immediately.
        updateVaultLocationPreference();
    }

    private void setupDefaultUnvaultMountPreference(Preference default_unvault_mount) {
        default_unvault_mount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog's unvault callback does nothing. On dismiss, the summary is reread
                // from Settings, so it shows whatever default path is stored then.
                new SelectUnvaultMountDialogBuilder(MediaSettingsActivity.this, MediaSettingsActivity.this.mounts, R.string.save, R.string.clear, false) {
                    @Override
                    public void unvault(File toMount) {
                    }

                    @Override
                    public void onDismissDialog(DialogInterface dialogInterface) {
                        MediaSettingsActivity.this.findPreference("default_unvault_mount").setSummary(Settings.getDefaultUnvaultMountPath());
                    }
                }.show();
                return true;
            }
        });
        // Sets the initial summary from the stored default path before any click.
        default_unvault_mount.setSummary(Settings.getDefaultUnvaultMountPath());
    }
}
