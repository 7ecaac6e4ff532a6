/*
 * Builds AlertDialogs that promote a subscription: a dialog with a continue button, a
 * backup-specific one, and a countdown that opens another dialog by id after six seconds. Each
 * positive button starts a purchase through Store with the activity as the billing observer. Texts
 * are picked from string arrays with one stored index, "upsell_content", so the same variant is
 * shown again later. Button presses and dismissals go through trackButton, which also reports
 * seconds since the countdown dialog appeared, kept in the static time.
 */
package com.brivinor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.Analytics;
import com.brivinor.billing.BillingResultObserver;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;

public class UpsellDialogBuilder {

    /**
     * A negative sentinel, so getRandomString treats the index as not yet chosen.
     */
    private static final int UPSELL_NOT_SET = -2;

    /**
     * Set when the countdown dialog is shown and reset to 0 after each tracked event; 0 makes
     * trackButton report no duration.
     */
    static volatile long time;

    /**
     * The dismiss listener runs on every dismissal, including the one that follows a button press,
     * so a "Cancel" event is also recorded after "Continue" or "View Store".
     */
    public static Dialog getContinueDialog(final AppCompatActivity activityContext, final Runnable runAfter, final String featureName) {
        AlertDialog.Builder builder = prepareUpsellDialog(activityContext, featureName);
        builder.setTitle(getRandomString(activityContext, R.array.upsell_title));
        builder.setNegativeButton(getRandomString(activityContext, R.array.upsell_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Continue" is tracked only when there is something to run.
                if (runAfter != null) {
                    runAfter.run();
                    trackButton(activityContext, featureName, "Continue");
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                trackButton(activityContext, featureName, "Cancel");
            }
        });
        return alert;
    }

    /**
     * Same shape as getContinueDialog, but with fixed texts instead of picked variants.
     */
    public static Dialog getBackupUpsellDialog(final AppCompatActivity activityContext, final Runnable runAfter, final String featureName) {
        AlertDialog.Builder builder = prepareBackupUpsellDialog(activityContext, featureName);
        builder.setTitle(R.string.warning);
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runAfter != null) {
                    runAfter.run();
                    trackButton(activityContext, featureName, "Continue");
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                trackButton(activityContext, featureName, "Cancel");
            }
        });
        return alert;
    }

    public static Dialog getCountdownDialog(final AppCompatActivity activityContext, final int nextDialog, final String featureName) {
        AlertDialog.Builder builder = prepareUpsellDialog(activityContext, featureName);
        builder.setTitle(R.string.upsell_wait);
        final AlertDialog alert = builder.create();
        // Six seconds with one-second ticks; the title shows whole seconds left, so 4500 ms
        // remaining reads as 4. On finish the next dialog is shown only if this one is still on
        // screen; the cancel that follows fires the cancel listener and records "Cancel".
        final CountDownTimer countDown = new CountDownTimer(6 * 1000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                alert.setTitle(activityContext.getResources().getString(R.string.upsell_wait) + " " + millisUntilFinished / 1000 + " " + activityContext.getResources().getString(R.string.upsell_seconds));
            }
            public void onFinish() {
                if (alert.isShowing()) {
                    activityContext.showDialog(nextDialog);
                    alert.cancel();
                }
            }
        };
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                countDown.start();
                // Marks the start for the duration reported by trackButton.
                time = System.currentTimeMillis();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                trackButton(activityContext, featureName, "Cancel");
            }
        });
        // Stopping the countdown on dismiss keeps onFinish from opening the next dialog after this
        // one has closed.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDown.cancel();
            }
        });
        return alert;
    }

    /**
     * The stored index is reused only if it fits the array. For example, with three strings and
     * the unset value -2, the index becomes the current millis modulo 3 and is saved. Title, body
     * and button arrays share the index, so an array of a different length can pick again and
     * overwrite it.
     */
    private static String getRandomString(Context context, int stringArray) {
        int rnd = Settings.getInt(context, "upsell_content", UPSELL_NOT_SET);
        String[] strings = context.getResources().getStringArray(stringArray);
        if (rnd < 0 || rnd >= strings.length) {
            rnd = (int) (System.currentTimeMillis() % strings.length);
            Settings.setInt("upsell_content", rnd);
        }
        return strings[rnd];
    }

    private static AlertDialog.Builder prepareUpsellDialog(final AppCompatActivity activityContext, final String featureName) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The cast requires the activity to implement BillingResultObserver; otherwise a
                // ClassCastException is thrown on click.
                Store.buyItem(activityContext, TagManagerHelper.getSubscriptionItem(), "Upsell Dialog", (BillingResultObserver) activityContext);
                trackButton(activityContext, featureName, "View Store");
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(getRandomString(activityContext, R.array.upsell_body));
        builder.setPositiveButton(getRandomString(activityContext, R.array.upsell_buy), listener);

        return builder;
    }

    private static AlertDialog.Builder prepareBackupUpsellDialog(final AppCompatActivity activityContext, final String featureName) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Store.buyItem(activityContext, TagManagerHelper.getSubscriptionItem(), "Backup Upsell Dialog", (BillingResultObserver) activityContext);
                trackButton(activityContext, featureName, "View Store");
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(R.string.backup_upsell_body);
        builder.setPositiveButton(R.string.backup_upsell_buy, listener);

        return builder;
    }

    /**
     * The event name combines feature and activity class, the label is the button, then come the
     * stored variant index and whole seconds since the countdown was shown: a click 7500 ms after
     * showing reports 7. Resetting time makes the following events report 0.
     */
    private static void trackButton(AppCompatActivity activityContext, String featureName, String btn) {
        Analytics.trackEvent("Upsell - " + featureName + " - " + activityContext.getLocalClassName(),
                btn,
                "" + Settings.getInt(activityContext, "upsell_content", UPSELL_NOT_SET),
                (time == 0 ? 0 : (int)(System.currentTimeMillis() - time) / 1000) );
        time = 0;
    }
}
