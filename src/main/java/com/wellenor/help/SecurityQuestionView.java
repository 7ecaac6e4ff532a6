/*
 * Walkthrough page that collects a security question and answer and writes them to Settings as
 * soon as both fields are non-empty. One text watcher on both fields runs checkSecurityQuestion
 * after each edit. That check updates the status line and the save button, and through the
 * activity's youShallNotPass it decides whether the pager may be swiped. The indicator calls
 * onFocusChange when the page is entered or left.
 */
package com.wellenor.help;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.util.Formatter;

public class SecurityQuestionView extends LinearLayout implements WalkthroughActivity.WalkthroughFocusChange
{
    /**
     * Public so the pager adapter can read it by reflection as the page title.
     */
    public String title;
    final EditText question;
    final EditText answer;
    final TextView questionNotificationText;
    final View securityQuestionSection;
    final Button saveButton;
    WalkthroughActivity mWalkthrough;

    int colorGood = 0xff00ff00;
    int colorOk = 0xff00aa00;
    int colorBad = 0xffff0000;

    public SecurityQuestionView(WalkthroughActivity walkthrough)
    {
        super(walkthrough);
        mWalkthrough = walkthrough;
        title = mWalkthrough.getString(R.string.walkthrough_set_security_question);

        LayoutInflater.from(walkthrough).inflate(R.layout.help_question_answer, this);

        question = (EditText)findViewById(R.id.question);
        answer = (EditText)findViewById(R.id.answer);
        questionNotificationText = (TextView)findViewById(R.id.are_question_and_answer_good);
        securityQuestionSection = findViewById(R.id.set_security_question);
        saveButton = (Button)findViewById(R.id.save);

        // If we have something saved, set the fields to them
        String q = Settings.getSecurityQuestion();
        // Both values are restored only when both are non-empty. The fields are filled before the
        // watcher is attached, so restoring them neither runs the check nor writes Settings.
        if (!q.equals("") ){
            String a = Settings.getSecurityAnswer();
            if( !a.equals("") ){ 
                question.setText(q);
                answer.setText(a);
            }
        }

        // Make some watcher that will check stuff
        TextWatcher questionTextWatcher = new TextWatcher()
        {
            public void afterTextChanged (Editable s)
            {
                // Reads both fields rather than s, so an edit to either one re-checks the pair.
                checkSecurityQuestion(question.getEditableText().toString(), answer.getEditableText().toString());
            }
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {}
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {}
        };

        // Add our watcher to all the fields
        question.addTextChangedListener(questionTextWatcher);
        answer.addTextChangedListener(questionTextWatcher);

        saveButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Saving already happened in checkSecurityQuestion; this button only moves the
                // pager one page to the right.
                mWalkthrough.pager.arrowScroll(View.FOCUS_RIGHT);
            }
        });
    }


    /** @return true if the security question is OK, false otherwise */
    public boolean checkSecurityQuestion(String question, String answer)
    {
        // The question is tested first, so with both fields empty the status asks for a question.
        // Either empty case also clears the stored pair, so a half-filled form leaves no earlier
        // question in Settings.
        boolean everythingsOk = false;

        if (question.equals(""))
        {
            questionNotificationText.setTextColor(colorBad);
            questionNotificationText.setText(R.string.walkthrough_enter_a_question);
            Settings.setSecurityQuestion("", "");
            saveButton.setVisibility(GONE);
        }
        else if (answer.equals(""))
        {
            questionNotificationText.setTextColor(colorBad);
            questionNotificationText.setText(R.string.walkthrough_enter_answer);
            Settings.setSecurityQuestion("", "");
            saveButton.setVisibility(GONE);
        }
        else
        {
            // Everything looks good, save the question / answer and turn the text green
            questionNotificationText.setTextColor(colorGood);
            // The resource string is used as a java.util.Formatter pattern, with the question and
            // the answer as its arguments.
            questionNotificationText.setText(new Formatter().format(mWalkthrough.getString(R.string.walkthrough_perfect), question, answer).toString());
            // Runs on every keystroke while both fields are non-empty, so Settings holds the
            // latest text.
            Settings.setSecurityQuestion(question, answer);
            everythingsOk = true;
            saveButton.setVisibility(VISIBLE);
            saveButton.setText(R.string.walkthrough_save_question);
        }
        // Backward swiping is not blocked here. Forward swiping is blocked while the pair is
        // incomplete, except in change-password mode, where youShallNotPass does nothing.
        mWalkthrough.youShallNotPass(false, !everythingsOk);
        return everythingsOk;
    }

    public void onFocusChange(boolean activated, int page, int direction)
    {
        if (activated)
        {
            // With no password and not in change-password mode, the page skips itself in the
            // travel direction: arriving at page 2 with direction 1 jumps to 3, and with direction
            // -1 to 1. A zero direction counts as backward.
            if(mWalkthrough.isChangePassword || !Settings.getPassword().equals("") ){
                // Refresh the notification text for whatever is currently in the fields
                checkSecurityQuestion(question.getEditableText().toString(), answer.getEditableText().toString() );
            } else {
                // There isn't a password yet, move on past this page in the direction we came from
                mWalkthrough.setPage(page+(direction>0?1:-1));
            }
        }
        else
        {
            // Leaving the page hides the soft keyboard for whichever field held it.
            InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(question.getWindowToken(), 0);
            mgr.hideSoftInputFromWindow(answer.getWindowToken(), 0);
        }
    }
}
