/*
 * Collects a security question and its answer, then saves them and moves on. Both fields share one
 * text watcher that enables the set button only when both are non-empty. The button and the
 * keyboard's Done action both go through saveAndProceed. That method reads the text on the UI
 * thread and hands the save to a background thread. It then either continues the setup flow or
 * closes the activity, depending on the settingUp flag.
 */
package com.brivinor.welcome.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.WelcomeActivity;

public class SetPasswordRecoveryFragment extends PageFragment {

    public static final String TAG = SetPasswordRecoveryFragment.class.getSimpleName();

    EditText questionField;
    EditText answerField;

    /**
     * The shorter factory always builds the page with settingUp true.
     */
    public static SetPasswordRecoveryFragment newInstance(int totalPages, int currentPage) {
        SetPasswordRecoveryFragment instance = new SetPasswordRecoveryFragment();
        instance.setArguments(buildBundle(R.string.security_question, totalPages, currentPage, true));
        return instance;
    }

    public static SetPasswordRecoveryFragment newInstance(int totalPages, int currentPage, boolean settingUp) {
        SetPasswordRecoveryFragment instance = new SetPasswordRecoveryFragment();
        instance.setArguments(buildBundle(R.string.security_question, totalPages, currentPage, settingUp));
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_set_recovery_question, container, false);
        final Button setButton = (Button) layout.findViewById(R.id.setButton);
        questionField = (EditText) layout.findViewById(R.id.question);
        answerField = (EditText) layout.findViewById(R.id.answer);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndProceed();
            }
        });

        // One watcher is attached to both fields, so an edit to either one re-checks both lengths.
        TextWatcher enabler = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButton.setEnabled(
                        questionField.getText().length() > 0 && answerField.getText().length() > 0);
            }
        };

        // Focus moves to the question field and the keyboard opens so the user can type without
        // tapping first.
        questionField.requestFocus();
        WelcomeActivity.showKeyboard(getActivity(), questionField);
        questionField.addTextChangedListener(enabler);
        answerField.addTextChangedListener(enabler);
        answerField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only saves when both fields have text, which matches the button's enabled
                // rule, so an empty question or answer can't reach saveAndProceed this way.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && questionField.getText().length() > 0 && answerField.getText().length() > 0)
                    saveAndProceed();
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs after a save.
                return false;
            }
        });

        return layout;
    }

    private void saveAndProceed() {
        WelcomeActivity.hideKeyboard(getActivity());
        // The text is copied into final strings on the UI thread before the thread starts, because
        // the background thread must not touch the EditText views.
        final String securityQuestion = questionField.getText().toString();
        final String securityAnswer = answerField.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Settings.setSecurityQuestion(securityQuestion, securityAnswer);
            }
        }).start();
        // Navigation does not wait for the background save to finish.
        if (settingUp) {
            ((WelcomeActivity) getActivity()).setTotalPages(WelcomeActivity.STEPS_WITH_PASSWORD);
            ((WelcomeActivity) getActivity()).displayUpgradeProgress(3, true);
        } else {
            getActivity().finish();
        }
    }
}
