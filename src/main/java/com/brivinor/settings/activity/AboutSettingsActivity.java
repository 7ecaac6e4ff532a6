/*
 * Shows the about-settings screen, whose three preference rows open the developer's store page, a
 * privacy page, or a support-email dialog. It also offers static helpers for sharing the app,
 * opening help and sending support mail. The email path goes from writeEmailDialog, which keeps
 * reopening until the message is longer than ten characters, to sendEmailWithInfo. That method
 * appends app, OS and device details plus every HelpServiceHelper.customData entry, then attaches
 * any log files it finds. viewHelp also starts a background thread that records diagnostics
 * through HelpServiceHelper.addCustomData. onResume and onPause share isResuming and loggingOut to
 * decide when to recheck vault access and when to record the last-open time.
 */
package com.brivinor.settings.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.easytracker.Analytics;
import com.android.easytracker.AnalyticsTrackedPreferenceActivity;
import com.velrenix.drive.DriveHelper;
import com.example.android.trivialdrivesample.util.Purchase;
import com.github.droidfu.App;
import com.brivinor.data.ContentManager;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.help.HelpServiceHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.log.LogFileHelper;
import com.brivinor.login.LoginActivity;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class AboutSettingsActivity extends AnalyticsTrackedPreferenceActivity {
    /**
     * Stays false until the first onResume finishes, so the vault access check is skipped on the
     * first resume after creation and runs only on later returns to this screen.
     */
    private boolean isResuming = false;
    /**
     * When true, onPause skips Settings.setLastOpen; it is set when the screen finishes for a
     * nonzero collection id, or from the vault access check's result.
     */
    private boolean loggingOut = false;
    /**
     * One listener is shared by all three rows and chooses its action by preference key; for any
     * other key it returns false, so the framework's default click handling applies.
     */
    Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean handled = true;
            String theKey = preference.getKey();
            // The click is tracked before the key is checked, so unhandled keys are tracked too.
            Analytics.trackEvent(AboutSettingsActivity.this.getPackageName(), "click", preference.getKey(), 0L);
            if (theKey.equals("more_apps")) {
                Intent viewAllApps = new Intent("android.intent.action.VIEW");
                viewAllApps.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                viewAllApps.setFlags(1073741824);
                AboutSettingsActivity.this.startActivity(viewAllApps);
            } else if (theKey.equals("privacy_policy")) {
                Intent viewPrivacyPolicy = new Intent("android.intent.action.VIEW");
                viewPrivacyPolicy.setData(Uri.parse("http://app.example/privacy-policy"));
                viewPrivacyPolicy.setFlags(1073741824);
                AboutSettingsActivity.this.startActivity(viewPrivacyPolicy);
            } else if (theKey.equals("email_us")) {
                AboutSettingsActivity.writeEmailDialog(AboutSettingsActivity.this);
            } else {
                handled = false;
            }
            return handled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkSetUp returns false, no preferences are inflated and no listeners are wired,
        // leaving the screen empty.
        if (LoginActivity.checkSetUp(this)) {
            addPreferencesFromResource(R.layout.settings_about);
            findPreference("more_apps").setOnPreferenceClickListener(this.onPreferenceClickListener);
            findPreference("privacy_policy").setOnPreferenceClickListener(this.onPreferenceClickListener);
            findPreference("email_us").setOnPreferenceClickListener(this.onPreferenceClickListener);
            this.isResuming = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nonzero current collection id closes the screen at once; loggingOut is set so the
        // following onPause does not record the last-open time.
        if (Settings.getCurrentCollectionId() != 0) {
            this.loggingOut = true;
            finish();
            return;
        }
        // Only resumes after the first one recheck access; the result is stored in loggingOut and
        // decides whether onPause records the last-open time.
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

    public static void sendEmailWithInfo(Context context, String emailMessage) {
        Intent emailIntent;
        // The body is built in order: the user's message, two blank lines, the prompt string, then
        // one line each for version, OS release, model, manufacturer and brand. Example: message
        // "it crashes" gives "it crashes", two empty lines, the prompt, then "Version: ...", and
        // so on.
        String withGap = emailMessage + "\n\n\n";
        String withPrompt = (withGap + context.getString(R.string.email_write_above)) + "\n";
        String withVersion = withPrompt + "Version: " + App.getVersionName() + "\n";
        String withDevice = ((withVersion + "Android Version: " + Build.VERSION.RELEASE + "\n") + "Device: " + Build.MODEL + "\n") + "Manufacturer: " + Build.MANUFACTURER + "\n";
        String body = withDevice + "Brand: " + Build.BRAND + "\n";
        // Reads customData as it is at this moment; nothing here waits for the diagnostics thread
        // started by viewHelp.
        Set<String> keys = HelpServiceHelper.customData.keySet();
        for (String key : keys) {
            // Each entry becomes one "key: value" line; values are cast to String.
            body = body + key + ": " + ((String) HelpServiceHelper.customData.get(key)) + "\n";
        }
        emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        String[] recipient = {"support@mail.example"};
        emailIntent.setType("plain/text");
        emailIntent.putExtra("android.intent.extra.EMAIL", recipient);
        emailIntent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.application_name));
        emailIntent.putExtra("android.intent.extra.TEXT", body);
        // The attachment list may be empty when neither log file exists; the STREAM extra is still
        // added.
        ArrayList<Uri> uris = new ArrayList<>();
        File sdcardFile = LogFileHelper.getExternalLogFileToEmail(context);
        if (sdcardFile != null) {
            // FileProvider URIs under the app's authority let the receiving mail app read the log
            // files.
            uris.add(FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), sdcardFile));
        }
        File internalFile = LogFileHelper.getInternalLogFileToEmail(context);
        if (internalFile != null) {
            uris.add(FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), internalFile));
        }
        emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        // A chooser is shown so the user picks which app sends the mail.
        context.startActivity(Intent.createChooser(emailIntent, "Send Mail..."));
    }

    /**
     * Shares plain text holding a store link built from this app's package name, so the link
     * follows the installed package.
     */
    public static void shareVaulty(Context context) {
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra("android.intent.extra.SUBJECT", "Check out this app");
        sharingIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(sharingIntent, "Share " + context.getResources().getText(R.string.application_name)));
    }

    /**
     * Help opens first; the diagnostics are then gathered on a separate thread, and the help
     * screen does not wait for them.
     */
    public static void viewHelp(Context context) {
        HelpServiceHelper.showHelpCenter(context);
        addDiagnosticInfo(context);
    }

    private static void addDiagnosticInfo(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper, so code below that needs one on the
                // current thread can run here.
                Looper.prepare();
                HelpServiceHelper.addCustomData("Vaulted Items", "" + ContentManager.getVaultSize(context));
                HelpServiceHelper.addCustomData("Subvault Passwords", "" + Settings.getVaults().size());
                // The vault count arrives later through this callback, which closes the cursor
                // after counting, so "Vaults" may be recorded after the entries below.
                ContentManager.loadVaultIds(context, 12, new Loader.OnLoadCompleteListener<Cursor>() {
                    @Override
                    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
                        HelpServiceHelper.addCustomData("Vaults", "" + data.getCount());
                        data.close();
                    }
                });
                String[] driveAccounts = DriveHelper.getAccounts(context);
                String driveAccountsString = "";
                // Each account gets its own line, prefixed "Backup Account - " when it equals the
                // saved drive account and "- " otherwise. Example: accounts a and b, with b saved,
                // give "\n- a\nBackup Account - b".
                for (String account : driveAccounts) {
                    driveAccountsString = driveAccountsString + "\n" + (account.equals(Settings.getDriveAccount()) ? "Backup Account - " : "- ") + account;
                }
                HelpServiceHelper.addCustomData("Device Accounts", driveAccountsString);
                HelpServiceHelper.addCustomData("Subscribed", Store.hasBackupSubscription(context) ? "Yes" : "No");
                long lastSync = Settings.getLastSync();
                // A stored time of zero or less means no sync, and a fallback text is recorded
                // instead of a date.
                HelpServiceHelper.addCustomData("Last Sync", lastSync > 0 ? DateUtils.formatDateTime(context, lastSync, 131093) : "No recorded sync on this device");
                long firstSync = Settings.getFirstSyncDate();
                HelpServiceHelper.addCustomData("First Sync", firstSync > 0 ? DateUtils.formatDateTime(context, firstSync, 131093) : "None recorded");
                String orderString = "";
                // Only entries with a purchase are listed. Each adds its sku, a state label when
                // the state index is above zero, then the purchase time and order id on
                // further-indented lines.
                for (Store.CatalogEntry entry : Store.mItemCatalog) {
                    if (entry.purchase != null) {
                        orderString = ((orderString + "\n\t") + entry.sku) + (entry.purchase.getPurchaseState() > 0 ? " - " + Purchase.PURCHASE_STATES[entry.purchase.getPurchaseState()] : "") + "\n\t\t" + DateUtils.formatDateTime(context, entry.purchase.getPurchaseTime(), 131093) + "\n\t\t" + entry.purchase.getOrderId();
                    }
                }
                // "Purchased Items" is recorded only when at least one purchase was found.
                if (!orderString.isEmpty()) {
                    HelpServiceHelper.addCustomData("Purchased Items", orderString);
                }
            }
        }).start();
    }

    public static void writeEmailDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_send_email_title);
        final EditText messageField = new EditText(context);
        messageField.setInputType(16384 | messageField.getInputType());
        messageField.setLines(5);
        builder.setView(messageField);
        builder.setPositiveButton(R.string.dialog_send_email_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String emailMessage = messageField.getText().toString();
                // Messages of ten characters or fewer are rejected: a toast is shown and a fresh,
                // empty dialog replaces this one. Example: "help me" (7 characters) reopens the
                // dialog, while "app crashes" (11) is sent.
                if (emailMessage.length() > 10) {
                    AboutSettingsActivity.sendEmailWithInfo(context, emailMessage);
                    return;
                }
                Toast.makeText(context, R.string.toast_send_email_empty, 1).show();
                dialog.dismiss();
                AboutSettingsActivity.writeEmailDialog(context);
            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.show();
    }
}
