/*
 * Decides on a background task whether to ask for a store rating or show a one-time backup
 * warning, using two default SharedPreferences values: an open countdown that countOpens lowers on
 * each start and an enable time that checkInstallDuration stores on its first run. Remote
 * TagManager values may replace the 5-open and 2-day defaults, with zero falling back to them.
 * setup must run first, since the other methods read the static preferences it loads once per
 * process.
 */
package com.brivinor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.Analytics;
import com.brivinor.data.ContentManager;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.helpers.BackgroundTasks;
import com.brivinor.lightspeed.BuildConfig;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.activity.AboutSettingsFragment;
import com.brivinor.settings.model.Settings;

public class RatingPrompt {

    private static final String PREF_PROMPT_COUNTDOWN = "rating_prompt_open_countdown";
    private static final String PREF_PROMPT_ENABLE_DATE = "rating_prompt_enable_date";
    private static final int OPENS_BEFORE_PROMPT = 5;
    private static final int DAYS_BEFORE_PROMPT = 2;        //How many days before first being able to show prompt
    private static AlertDialog.Builder builder;
    private static SharedPreferences preferences;
    private static final int DAY_IN_MILIS = 1000 * 60 * 60 * 24;

    public static void start(final AppCompatActivity activity) {

        if (Settings.getCurrentCollectionId() == 0) {
            // The checks run off the UI thread, so the dialog methods post their UI work with
            // runOnUiThread.
            BackgroundTasks.addREALTIMEPriorityTask(null, () -> {
                // && keeps setup from running while the first-run wizard is pending; setup loads
                // the preferences countDownThenRate needs.
                if (Settings.getDoFirstRunWizard() == false && setup(activity)) {
                    countDownThenRate(activity);
                }
            });
        }

    }

    private static boolean checkInstallDuration() {
        long enabledAt = preferences.getLong(PREF_PROMPT_ENABLE_DATE, 0);
        if (enabledAt == 0) {
            int days = (int) TagManagerHelper.getLongBlocking("rating_prompt_days", 0, DAYS_BEFORE_PROMPT);
            if (days == 0) {
                days = DAYS_BEFORE_PROMPT;
            }

            // The long cast keeps the product in 64 bits: 30 days is 2,592,000,000 ms, past the
            // int maximum.
            long activationTime = System.currentTimeMillis() + ((long) days * DAY_IN_MILIS);
            preferences.edit().putLong(PREF_PROMPT_ENABLE_DATE, activationTime).commit();
            // The run that stores the enable time shows nothing; later runs wait until that time
            // has passed.
            return false;
        } else {
            return enabledAt < System.currentTimeMillis();
        }
    }

    private static int countOpens() {
        int openCount = (int) TagManagerHelper.getLongBlocking("rating_prompt_opens", 0, OPENS_BEFORE_PROMPT);
        if (openCount == 0) {
            openCount = OPENS_BEFORE_PROMPT;
        }

        int countDown = preferences.getInt(PREF_PROMPT_COUNTDOWN, openCount);

        // Once the count reaches 1 it stays there, so the rating prompt can return on each start
        // until something writes 0; MIN_VALUE is a stop value that is never lowered.
        if (countDown != 1 && countDown != Integer.MIN_VALUE) {
            --countDown;
            preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, countDown).apply();
        }
        return countDown;
    }

    private static void countDownThenRate(final AppCompatActivity activity) {

        // Counting comes before the time check, so starts during the waiting period still advance
        // the countdown.
        int count = countOpens();
        if (checkInstallDuration()) {
            if (ContentManager.getVaultSize(activity) > 0) {
                if (count == 1) {
                    showRatingPrompt(activity);
                } else if (count < -10 && count != Integer.MIN_VALUE && Settings.hasOnlineBackupAccountSet() == false) {
                    showBackupWarning(activity);
                    preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, Integer.MIN_VALUE).apply();//no repeats
                }
            }
        }
    }

    private static void showBackupWarning(AppCompatActivity activity) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() == false) {
                AlertDialog backupWarning = UpsellDialogBuilder.getBackupUpsellDialog(activity, null, "Start Up");
                backupWarning.show();
            }
        });
    }

    private static void showRatingPrompt(AppCompatActivity activity) {

        // Both strings are read before posting to the UI thread, with the bundled resources as
        // fallback.
        String title = TagManagerHelper.getStringBlocking("rating_prompt_title", 0, activity.getString(R.string.rating_prompt_title));
        String message = TagManagerHelper.getStringBlocking("rating_prompt_message", 0, activity.getString(R.string.rating_prompt_message));

        activity.runOnUiThread(() -> {

            builder = new AlertDialog.Builder(activity);
            CheckBox dontAsk = new CheckBox(activity);
            dontAsk.setText(R.string.rating_prompt_dont_ask_again);
            builder.setView(dontAsk);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.rating_prompt_close, (x, y) -> {
                x.cancel();
                Analytics.trackEvent(activity.getLocalClassName(), "Rating Prompt", "Close", 0);
            });

            builder.setPositiveButton(R.string.rating_prompt_rate, (dialogInterface, i) -> {

                Toast.makeText(activity, R.string.toast_suggest_review_content, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);

                // Writing 0 stops the rating prompt and starts the countdown toward the backup
                // warning.
                preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, 0).apply();
                dialogInterface.cancel();

                Analytics.trackEvent(activity.getLocalClassName(), "Rating Prompt", "Rate", 0);

                Toast.makeText(activity, R.string.toast_suggest_review_content, Toast.LENGTH_LONG).show();
            });

            // Close and Rate both call cancel, as do back press and outside touch, so the checkbox
            // is read on each of those paths.
            builder.setOnCancelListener(dialog -> {

                if (dontAsk.isChecked()) {
                    preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, 0).apply();
                    Analytics.trackEvent(activity.getLocalClassName(), "Rating Prompt", "Don't Ask", 0);
                }
            });


            if (activity.isFinishing() == false) {
                builder.show();
                // The event is tracked only when the dialog is actually shown.
                Analytics.trackEvent(activity.getLocalClassName(), "Rating Prompt", "Opened", 0);
            }

        });
    }


    private static void writeEmailFeedback(final AppCompatActivity activity, DialogInterface dialogInterface, int i) {

        preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, 0).apply();
        AboutSettingsFragment.writeEmailDialog(activity);
        dialogInterface.cancel();

        Analytics.trackEvent(activity.getLocalClassName(), "Rating Prompt", "Email", 0);
    }

    private static boolean setup(Context context) {

        boolean valid = true;

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Runs only on the first load per process, since later calls find preferences already
            // set.
            updatePreferences(context);
        }
        if (preferences.getBoolean("setup", false) == false) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("setup", true);
            editor.apply();

        }
        // Beta builds return false even though preferences are still loaded and the flag written.
        if (BuildConfig.APP_VERSION == Config.VERSION.BETA) {
            //Never prompt in BETA builds
            valid = false;
        }

        return valid;
    }

    private static void updatePreferences(Context context) {//Skip the countdown if the stored "love" rating is above 3

        SharedPreferences love_prefs = context.getSharedPreferences("preferences", 0);
        int love = love_prefs.getInt("love", 0);

        // The default of 1 only needs to differ from MIN_VALUE; e.g. love 4 with a countdown of 3
        // stores 0, while a stored MIN_VALUE is left alone.
        if (love > 3 && preferences.getInt(PREF_PROMPT_COUNTDOWN, 1) != Integer.MIN_VALUE) {
            // set prompt count down to 0
            preferences.edit().putInt(PREF_PROMPT_COUNTDOWN, 0).apply();
        }
    }


}
