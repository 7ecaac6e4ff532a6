/*
 * Gatekeeps entry to the app. onCreate loads settings and checks that external storage can be read
 * or written, then either hands off to the first-run walkthrough or builds the password screen.
 * doLogin shows the login layout when a password exists and the loading screen when none does, and
 * setPass may offer to create one. Every successful path ends in usrReady, which sets the ready
 * flag so launchActivity opens FoldersActivity and closes this screen. The loggingIn flag and the
 * shared et field let an orientation change rebuild the login layout without losing typed text.
 * Password recovery through the security question clears the password and restarts this activity.
 */
package com.wellenor.vaultydev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.wellenor.help.WalkthroughActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultypro.R;

import java.io.File;

public class LoginActivity extends BetterDefaultActivity {

    // Declarations
    protected static final String tag = "Vaulty-Login";
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private EditText et;
    private final boolean doneCleaning = false;
    protected boolean loggingIn = false;
    /**
     * Detached parent for the early password field inflated in onCreate; it is never shown.
     */
    LinearLayout myRoot;
    boolean runCleaner = true;
    /**
     * Gate checked by launchActivity; only usrReady sets it.
     */
    boolean usrReady = false;

    /**
     * Shows the loading screen.
     */
    private void checkCleaner() {
        LogMethods.logMethod(tag);
        AnalyticsHelper.setContentViewAndTrack(R.layout.loading_screen, "Login, Loading screen", this);

    }

    /**
     * Shows the login screen if a password is set, otherwise the loading screen
     */
    private void doLogin() {
        LogMethods.logMethod(tag);
        if (Settings.getPassword().equals("")) {
            checkCleaner();
        } else {
            // Set before setPass runs so that setPass does not skip the login by calling usrReady.
            loggingIn = true;
            setupLogin(getResources().getConfiguration().orientation);
        }
    }

    /**
     * If the user is ready, this method starts the folders activity and closes
     * the login screen.
     */
    void launchActivity() {
        LogMethods.logMethod(tag);
        // Only usrReady calls this in the code shown, so the flag is already true here; the
        // timeout is recorded before the next activity starts.
        if (usrReady) {
            Settings.setTimeout(getApplicationContext());
            startActivity(new Intent(this, FoldersActivity.class));
            finish();
        }
    }

    /**
     * This method is bound to the Login button in the XML file
     *
     * @param v the view that is passed in when onClick is called
     */
    public void login(View v) {
        LogMethods.logMethod(tag);
        String password = et.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The typed text must equal the stored password exactly, including case and whitespace.
        if (Settings.getPassword().equals(password)) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            // Cleared so a later rotation does not rebuild the login layout over the screen being
            // left.
            loggingIn = false;
            usrReady();
            AnalyticsHelper.trackButton("Login", "press", 1);
        } else {
            if (Config.OPERATING_MODE == 1) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                Toast.makeText(this, "Fetching stock information", Toast.LENGTH_SHORT)
                        .show();
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("https://www.google.com/finance?q=" + Uri.encode(password))));
            } else {
                Toast.makeText(this, getString(R.string.incorrect_password_entered),
                        Toast.LENGTH_SHORT).show();
            }
            AnalyticsHelper.trackButton("Login", "press", 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogMethods.logMethod(tag);
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt only while the login screen is showing; otherwise the current view
        // is left alone.
        if (loggingIn) {
            setupLogin(newConfig.orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogMethods.logMethod(tag);
        super.onCreate(savedInstanceState);

        // Preferences must be loaded before any Settings getter below is read.
        Settings.loadPreferences(getApplicationContext());
        Settings.applyScreenFullness(this);

        // Set on every launch before login and any other code consults the mode.
        Config.OPERATING_MODE = getResources().getInteger(R.integer.free_stocks_or_beta);

        // Check that the external storage is present and writable
        boolean cardNotFound = true;
        File sdcardLocation = new File(Config.SDCARD_PATH);
        File[] files = sdcardLocation.listFiles();
        // A non-empty listing shows the directory is readable, so the write test is skipped.
        if (files != null && files.length > 0) {
            cardNotFound = false;
        }
        if (cardNotFound) {
            // An empty or unlistable directory gets a write test instead: an empty but writable
            // card passes when the test file is created, while a missing card makes createNewFile
            // throw, leaving cardNotFound true.
            try {
                File testingFile = new File(sdcardLocation, "test");
                testingFile.createNewFile();
                cardNotFound = false;
                testingFile.delete();
            } catch (Exception e) {
            }
        }
        if (cardNotFound) {
            Toast.makeText(this, R.string.require_external_storage, Toast.LENGTH_LONG).show();
            // finish does not return, so the steps below still run; they check cardNotFound
            // themselves.
            finish();
        }

        // scanners
        if (!cardNotFound) {
            Scanners.runScannersThreaded(this);
        }

        // The walkthrough starts even without storage and gets the card state as an extra.
        if (Settings.getDoFirstRunWizard()) {
            Intent firstRun = new Intent(this, WalkthroughActivity.class);
            firstRun.putExtra("firstRun", true);
            firstRun.putExtra("cardFound", !cardNotFound);
            startActivity(firstRun);
            finish();
        } else if (!cardNotFound) {
            // Gives et a value before doLogin and setPass run; when no password is set it stays
            // this detached field.
            LayoutInflater inflater = LayoutInflater.from(this);
            myRoot = new LinearLayout(this);
            View vs = inflater.inflate(R.layout.et, myRoot);
            et = (EditText) vs.findViewById(R.id.password_et);

            // Order matters: doLogin sets loggingIn, and setPass reads that flag to decide whether
            // to call usrReady right away.
            doLogin();
            setPass();
        }
    }

    @Override
    public void onDestroy() {
        LogMethods.logMethod(tag);
        super.onDestroy();
        // Cancels the set-password dialog so it does not outlive the activity.
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Apply the settings
        Settings.applyScreenFullness(this);

    }

    private void recoverPassword(String question) {
        ScrollView secView = new ScrollView(this);
        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(question);
        lin.addView(tv);
        // Shadows the et field; this field only holds the security answer.
        final EditText et = new EditText(this);
        et.setHint(getString(R.string.walkthrough_enter_security_answer));
        lin.addView(et);
        secView.addView(lin);

        // Shared by the positive button and the Enter key so both apply the same check.
        class RunAffirmative {

            public void run(DialogInterface dialog) {
                // On a correct answer the password is cleared, the ask flag is set and the
                // activity is restarted with its own intent, so the new onCreate finds no password
                // and setPass offers to set one.
                if (et.getText().toString().equals(Settings.getSecurityAnswer())) {
                    Settings.clearPassword();
                    Settings.setAskForNewPassword();
                    Toast.makeText(LoginActivity.this, getString(R.string.password_cleared), Toast.LENGTH_LONG).show();
                    AnalyticsHelper.trackButton("Recover Password, Reset", "press", 1);
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } else {
                    AnalyticsHelper.trackButton("Recover Password, Reset", "press", 0);
                    Toast.makeText(LoginActivity.this, getString(R.string.walkthrough_security_answer_incorrect), Toast.LENGTH_LONG).show();
                }
            }
        }
        final RunAffirmative runAffirmative = new RunAffirmative();
        new AlertDialog.Builder(this).setTitle(getString(R.string.reset_password))
                .setView(secView).setPositiveButton(getString(R.string.reset_password), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                runAffirmative.run(dialog);
            }

        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AnalyticsHelper.trackButton("Recover Password, Cancel", "press", 0);
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                // Reacting only to ACTION_DOWN runs the check once per Enter press rather than
                // again on key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    runAffirmative.run(dialog);
                    handled = true;
                }
                return handled;
            }
        })
                .show();
    }

    public void securityQuestion(View v) {
        String securityQuestion = Settings.getSecurityQuestion();
        // An empty string means no question was ever saved, so recovery is impossible and a toast
        // explains this.
        if (!securityQuestion.equals("")) {
            recoverPassword(securityQuestion);
            AnalyticsHelper.trackButton("Recover password", "press", 1);
        } else {
            Toast toast = Toast.makeText(v.getContext(),
                    getString(R.string.not_set),
                    Toast.LENGTH_LONG);
            toast.show();
            AnalyticsHelper.trackButton("Recover password", "press", 0);
        }
    }

    /**
     * This method asks the user if they'd like to set a password
     */
    private void setPass() {
        LogMethods.logMethod(tag);
        // The prompt appears only when no password exists and the user has not declined it.
        if (Settings.getPassword().equals("") && Settings.getAskForNewPassword()) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.walkthrough_set_password);
            builder.setMessage(R.string.like_to_set_password).setCancelable(false)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LogMethods.logMethod(tag);
                                    AnalyticsHelper.trackButton("Set password, Yes", "press");
                                    // This button does not call usrReady; moving on depends on the
                                    // settings dialog it opens.
                                    Settings.setPasswordDialog(LoginActivity.this);
                                }
                            });
            // Later leaves the ask flag on, so the prompt comes back on the next launch.
            builder.setNeutralButton(R.string.later,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LogMethods.logMethod(tag);
                            dialog.cancel();
                            usrReady();
                            AnalyticsHelper.trackButton("Set password, later", "press");
                        }
                    });
            // No turns the prompt off for good before continuing.
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LogMethods.logMethod(tag);
                            Settings.setDoNotAskForNewPassword();
                            dialog.cancel();
                            usrReady();
                            AnalyticsHelper.trackButton("set_password/no", "press");
                        }
                    });
            builder.create();
            alertDialog = builder.show();
        } else if (!loggingIn) {
            usrReady();
        }
    }

    /**
     * Rebuilds the login layout; called on first display and on each orientation change while
     * loggingIn. Text is read from the old et first, et is then pointed at the new field, and the
     * text is written back at the end, so typed input survives the rebuild.
     */
    private void setupLogin(int orientation) {
        LogMethods.logMethod(tag);

        String password = "";

        if (et != null) {// get contents
            password = et.getText().toString();
        }

        AnalyticsHelper.setContentViewAndTrack(R.layout.login, "Login", this);

        if (Settings.getHidePassword()) {
            // text password, no suggestions
            ((EditText) this.findViewById(R.id.password))
                    .setInputType(524417);
        } else {
            // visible text password, no suggestions
            ((EditText) this.findViewById(R.id.password))
                    .setInputType(524433);
        }

        ((Button) this.findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login(v);
            }
        });

        et = (EditText) this.findViewById(R.id.password);
        et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Same ACTION_DOWN filter as the recovery dialog, so one Enter press calls login
                // once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        login(v);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // A long press on the title and the forgot-password button lead to the same
        // security-question flow.
        findViewById(R.id.title).setOnLongClickListener(new SecurityQuestionLongPressListener());
        findViewById(R.id.forgot_password_button).setOnClickListener(new SecurityQuestionOnClickListener());

        et.setText(password);
    }

    /**
     * Marks the user as ready and launches the next activity.
     */
    protected void usrReady() {
        LogMethods.logMethod(tag);
        usrReady = true;
        launchActivity();
    }

    private class SecurityQuestionLongPressListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            securityQuestion(v);
            AnalyticsHelper.trackButton("Title", "long_press");
            // Returning true consumes the long press so no normal click follows.
            return true;
        }
    }

    private class SecurityQuestionOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            securityQuestion(v);
            AnalyticsHelper.trackButton("Forgot password", "press");
        }
    }
}
