/*
 * A preference screen for slideshow options that fills itself only when LoginActivity.checkSetUp
 * passes. The randomize and default-player entries bump the synced settings version on each click,
 * while the speed entry opens a SeekBar dialog whose saved value is written to Settings and shown
 * as the summary. onResume and onPause work as a pair: every resume after the first rechecks vault
 * access, and that result decides whether onPause records the last-open time. The static scan
 * helper resets full-scan status and then starts the scanners asynchronously.
 */
package com.brivinor.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.widget.SeekBar;

import com.android.easytracker.AnalyticsTrackedPreferenceActivity;
import com.brivinor.analytics.AnalyticsAppSpeed;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.lightspeed.R;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.login.LoginActivity;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;

public class SlideshowSettingsActivity extends AnalyticsTrackedPreferenceActivity {

    /**
     * Dialog from the latest selectSlideshowSlideDuration call; the seek listener retitles it
     * while the user drags.
     */
    AlertDialog ad;

    /**
     * Stays false until the first onResume finishes, so the resume that directly follows onCreate
     * skips the vault check.
     */
    private boolean isResuming = false;
    /**
     * Holds the latest checkVaultAccess result; when true, onPause skips Settings.setLastOpen.
     */
    private boolean loggingOut = false;

    /**
     * On releases before KitKat, a media-mounted broadcast for external storage is sent first;
     * validateVaultLocation is passed straight to the scanners.
     */
    public static void scan(Activity activityContext, boolean validateVaultLocation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activityContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        Settings.resetFullScanCompletionStatus();
        Scanners.runScannersAsync(activityContext, validateVaultLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Timing starts before the setup check, so it runs even when the screen stays unpopulated.
        AnalyticsAppSpeed.startTiming(AnalyticsAppSpeed.KEY_CUSTOM_VAULT_LOCATION);
        // Preferences and their listeners are attached only when setup has been completed.
        if (LoginActivity.checkSetUp(this)) {
            addPreferencesFromResource(R.layout.settings_slideshow);
            setupSlideshowDurationPreference();
            setupRandomizeSlideshowPreference();
            setupUseDefaultMediaPlayerPreference();
            isResuming = false;
        }
    }

    private void setupRandomizeSlideshowPreference() {
        findPreference("randomize_slideshow").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Returning false reports the click as not consumed, so the preference's
                        // normal click handling still applies.
                        Settings.incrementSyncedSettingsVersion(true);
                        return false;
                    }
                });
    }

    private void setupUseDefaultMediaPlayerPreference() {
        findPreference("use_default_media_player").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Settings.incrementSyncedSettingsVersion(true);
                        return false;
                    }
                });
    }

    private void setupSlideshowDurationPreference() {
        findPreference("slideshow_speed").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        selectSlideshowSlideDuration();
                        // Returning true marks the click as handled, because the dialog replaces
                        // any default behaviour.
                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example after returning from another screen, recheck vault access
        // with collection id 0.
        if (isResuming) {
            loggingOut = ActivityUtils.checkVaultAccess(this, 0);
        }
        // The summary is reread from Settings on every resume, so it follows changes made
        // elsewhere.
        updateSlideDurationPreferenceSummary();
        StaticProgressDialog.onResume(this);
        isResuming = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!loggingOut) {
            Settings.setLastOpen(getApplicationContext());
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * SeekBar progress 0..14 maps to 1..15 seconds with an offset of one; for example, a stored 5
     * starts at progress 4, and dragging to 9 shows and saves 10.
     */
    private void selectSlideshowSlideDuration() {
        final int currentDelay = Settings.getSlideshowSlideDurationSecs();

        final SeekBar seeker = new SeekBar(this);
        seeker.setMax(14);
        // Progress is set before the listener is attached, so this initial value cannot call
        // ad.setTitle while ad is unassigned or still holds an earlier dialog.
        seeker.setProgress(currentDelay - 1);
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                String title = (progress + 1) + " "
                        + getString(R.string.settings_slideshow_seconds_per_slide);
                ad.setTitle(title);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(currentDelay + " "
                + getString(R.string.settings_slideshow_seconds_per_slide));
        builder.setView(seeker);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Undo the offset: progress 0 becomes 1 second, and progress 14 becomes 15.
                int delay = seeker.getProgress() + 1;
                Settings.setSlideshowSlideDurationSecs(delay, true);
                // The new value is passed in directly instead of being read back from Settings.
                updateSlideDurationPreferenceSummary(delay);
            }
        });

        // A null listener makes Cancel just dismiss the dialog, leaving the stored duration
        // unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        ad = builder.show();
    }

    private void updateSlideDurationPreferenceSummary() {
        updateSlideDurationPreferenceSummary(Settings.getSlideshowSlideDurationSecs());
    }

    /**
     * Builds the summary as the number of seconds followed by the localized "seconds per slide"
     * text.
     */
    private void updateSlideDurationPreferenceSummary(int delaySecs) {
        String summary = delaySecs + " " + getString(R.string.settings_slideshow_seconds_per_slide);
        findPreference("slideshow_speed").setSummary(summary);
    }
}
