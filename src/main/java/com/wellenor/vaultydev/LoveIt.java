/*
 * Runs a one-time app rating prompt as a small state machine stored in the "preferences"
 * SharedPreferences. start calls setup, which decides once per install whether the prompt is
 * enabled, then loveCounter, which moves the "love" stage (see the table in setup) and shows the
 * dialog for that stage once enough time has passed since the stored "time". Each dialog writes
 * the next stage, so answers carry over between launches. setup must run before the other methods
 * because they all read the static preferences field it assigns.
 */
package com.wellenor.vaultydev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.Calendar;

public class LoveIt {
    private static AlertDialog.Builder builder;
    static SharedPreferences preferences;
    private final static String tag = "Vaulty-LoveIt";

    private static void doYouLoveMe(final Context context) {
        LogMethods.logMethod(tag);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rating_promt_quick_question);
        builder.setMessage(R.string.rating_promt_do_you_love);
        builder.setPositiveButton(R.string.rating_promt_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("love", 3);
                        editor.commit();
                        iDoLoveYou(context);
                        AnalyticsHelper.trackButton("Love, YES", "press");
                    }
                });
        builder.setNegativeButton(R.string.rating_promt_not_yet,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("love", 4);
                        editor.commit();
                        iDontLoveYou(context);
                        AnalyticsHelper.trackButton("Love, not yet. :(", "press");
                    }
                });
        builder.show();
    }

    /**
     * Three days in milliseconds: 3 × 86,400,000 = 259,200,000. When no "time" is stored, the
     * default equals now, so the clock starts here and false is returned. Example: a time stored
     * four days ago gives 345,600,000 > 259,200,000, so true; exactly three days gives false
     * because the test is strict.
     */
    public static boolean hasItBeenLongEnough() {
        final long three_days = 259200000l;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long firstTime = preferences.getLong("time", currentTime);
        if (currentTime == firstTime) {
            LoveIt.resetTime();
        }

        if (currentTime - firstTime > three_days) {
            return true;
        }
        return false;
    }

    /**
     * Shown for stage 3. Rate and Never end the cycle at stage 5. Later keeps stage 3 and restarts
     * the clock, so the same dialog returns after another three days.
     */
    private static void iDoLoveYou(final Context context) {
        LogMethods.logMethod(tag);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rating_promt_great);
        builder.setMessage(R.string.rating_promt_please_rate);
        builder.setPositiveButton(R.string.rating_promt_rate,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        // If no app handles market URIs, the failure is only logged and the stage
                        // still moves to 5.
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri
                                    .parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            LogMethods.logMethod(tag);
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("love", 5);
                        editor.commit();
                        dialog.cancel();
                        AnalyticsHelper.trackButton("You said you love, Rate", "press");
                    }
                });
        builder.setNeutralButton(R.string.rating_promt_later,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        preferences.edit().putInt("love", 3).commit();
                        LoveIt.resetTime();
                        dialog.cancel();
                        AnalyticsHelper.trackButton("You said you love, Later", "press");
                    }
                });
        builder.setNegativeButton(R.string.rating_promt_never,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("love", 5);
                        editor.commit();
                        dialog.cancel();
                        AnalyticsHelper.trackButton("You said you love, Never", "press");
                    }
                });
        builder.show();
    }

    /**
     * Shown for stage 4; its single button ends the cycle at stage 5.
     */
    private static void iDontLoveYou(Context context) {
        LogMethods.logMethod(tag);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rating_promt_darn);
        builder.setMessage(context.getResources().getText(R.string.rating_promt_dont_love));
        builder.setPositiveButton(R.string.rating_promt_okay,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogMethods.logMethod(tag);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("love", 5);
                        editor.commit();
                        dialog.cancel();
                        AnalyticsHelper.trackButton("Darn, okay", "press");
                    }
                });
        builder.show();
    }

    /**
     * Trace for a new eligible user: the first call starts the clock and raises love from 0 to 1,
     * and the second raises it to 2. Further calls do nothing until three days pass, after which
     * each call shows doYouLoveMe until a button writes a new stage. Closing a dialog without a
     * button keeps the stage, so it appears again.
     */
    static void loveCounter(final Context context) {
        SharedPreferences.Editor editor = preferences.edit();
        int loveCount = preferences.getInt("love", 0);
        if (LoveIt.hasItBeenLongEnough()) {
            if (loveCount < 2) {
                editor.putInt("love", ++loveCount).commit();
            } else {
                switch (loveCount) {
                    case 2:
                        doYouLoveMe(context);
                        break;

                    case 3:
                        iDoLoveYou(context);
                        break;

                    case 4:
                        iDontLoveYou(context);
                        break;

                    // Stage 5 falls through to default: the clock is restarted and nothing is
                    // shown.
                    case 5:

                    default:
                        LoveIt.resetTime();
                }
            }

        } else {
            if (loveCount < 2) {
                editor.putInt("love", ++loveCount).commit();
            }
        }
    }

    public static void resetTime() {
        SharedPreferences.Editor editor = preferences.edit();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        editor.putLong("time", currentTime).commit();
    }

    /**
     * Eligibility is worked out only on the first run; the "setup" flag then freezes the stored
     * "enable_prompt" result. Mode 1 enables the prompt only if the vault file was modified after
     * the cutoff, and a missing file has lastModified 0, so it stays off. Mode 0 enables it only
     * when no vault file exists yet. Any other mode leaves it off.
     */
    public static boolean setup(Context context) {
        LogMethods.logMethod(tag);
		/*
		 * "love": 0-1 = counting, 2 = doYouLoveMe, 3 = iDoLoveYou, 4 =
		 * iDontLoveYou, 5 = done
		 */
        if (preferences == null) {
            // Assigned once and reused, so later calls with a different context still use the same
            // preferences object.
            preferences = context.getSharedPreferences("preferences", 0);
        }

        if (!preferences.getBoolean("setup", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("setup", true);
            boolean enablePrompt = false;
            if (Config.OPERATING_MODE == 1) {
                // beta
                final long cutoff = 1322708210583l;
                File file = new File(Settings.getVaultLocation());
                long time = file.lastModified();
                if (time > cutoff) {// vault modified after the cutoff
                    enablePrompt = true;
                }
            } else if (Config.OPERATING_MODE == 0) {
                // free
                File file = new File(Settings.getVaultLocation());
                if (!file.exists()) {// no vault yet, so this is a new user
                    enablePrompt = true;
                }
            }
            editor.putBoolean("enable_prompt", enablePrompt);
            editor.commit();
        }

        boolean output = preferences.getBoolean("enable_prompt", false);

        return output;
    }

    static void start(Activity activity) {
        // Preferences are read through the base context, while the activity itself is passed on to
        // build the dialogs.
        if (LoveIt.setup(activity.getBaseContext())) {
            LoveIt.loveCounter(activity);
        }
    }
}
