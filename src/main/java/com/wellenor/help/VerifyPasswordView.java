/*
 * Page that asks for the current password before a password change. Tapping the button compares
 * the entry with the stored password. On a match the page replaces itself in the pager with the
 * password, security-question and exit pages and returns to page 0; otherwise it shows an error
 * and stays.
 */
package com.wellenor.help;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

public class VerifyPasswordView extends LinearLayout
{
    final EditText passwordEditText;
    final Button passwordEntered;
    final TextView passwordNotificationText;
    public String title;
    WalkthroughActivity mWalkthrough;
    Intent runAfter;

    final static int colorGood = 0xff00ff00;
    final static int colorOk = 0xff00aa00;
    final static int colorBad = 0xffff0000;

    public VerifyPasswordView(WalkthroughActivity walkthrough, Intent runAfter)
    {
        super(walkthrough);
        mWalkthrough = walkthrough;
        // Kept only to hand to the exit page that is built after a successful check.
        this.runAfter = runAfter;
        title = mWalkthrough.getString(R.string.enter_current_password);

        LayoutInflater.from(walkthrough).inflate(R.layout.help_verify_password, this);

        // Find all the views
        passwordEditText = (EditText)findViewById(R.id.pass1);
        passwordEntered = (Button)findViewById(R.id.enter_button);
        passwordNotificationText = (TextView)findViewById(R.id.do_passwords_match);

        passwordEntered.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                checkPasswords(passwordEditText.getText().toString(), passwordNotificationText);
            }
        });
    }

    void checkPasswords(String password, TextView notificationText)
    {

        // Exact string comparison with the stored password, with no trimming, so an entry with a
        // trailing space fails.
        if( password.equals(Settings.getPassword() ) ){
            notificationText.setText(R.string.walkthrough_password_good);
            notificationText.setTextColor(colorGood);

            // Hide the keyboard
            InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

            // And then let them do whatever they wanted to do
            enterNewPassword();
            mWalkthrough.setPage(0);
        } else {
            notificationText.setText(R.string.incorrect_password_entered);
            notificationText.setTextColor(colorBad);
        }
    }

    void enterNewPassword(){
        // Removing first and then appending leaves the three new pages at positions 0 to 2,
        // because the activity's change-password setup adds this view as its only page.
        mWalkthrough.removeView(this);

        mWalkthrough.addView(new PasswordView(mWalkthrough));
        mWalkthrough.addView(new SecurityQuestionView(mWalkthrough));
        mWalkthrough.addView(new ExitHelpView(mWalkthrough, runAfter));
        mWalkthrough.setPage(0);
    }
}
