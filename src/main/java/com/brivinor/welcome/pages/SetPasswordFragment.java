/*
 * Collects a new password or PIN twice and saves it when both entries match. onCreateView reads
 * the stored password type to decide on PIN mode and picks one of two click listeners. In PIN mode
 * the set button is hidden and the PinView's enter key drives the same listener. The first press
 * stores the entry in password and switches the views to verify; the second press compares, then
 * either saves and steps to SetPasswordRecoveryFragment or resets and shows a mismatch error.
 * onResume resets to the set state, so an unconfirmed entry is dropped when the page comes back.
 */
package com.brivinor.welcome.pages;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brivinor.lightspeed.R;
import com.brivinor.password.PinView;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.WelcomeActivity;

public class SetPasswordFragment extends PageFragment {

    public static final String TAG = "SetPasswordFragment";

    private static final String EXTRA_LOGIN_TYPE = "extra_login_type";

    Button setButton;
    EditText passwordField;

    /**
     * First entry awaiting confirmation; while it is empty, the next press is treated as a first
     * entry.
     */
    String password = "";
    TextView error;

    EditText pinField;
    PinView pinView;

    int loginType;
    boolean isPin;

    /**
     * Enables the set button only while the watched field holds text.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {    }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

        @Override
        public void afterTextChanged(Editable s) {
            setButton.setEnabled(s.length() > 0);
        }
    };

    /**
     * Returns the text unchanged, so a PIN shows its digits while Show password is checked.
     */
    TransformationMethod visibleTextTransformationMethod = new TransformationMethod() {

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

        }

        @Override
        public CharSequence getTransformation(CharSequence charSequence, View view) {
            return charSequence;
        }
    };

    /**
     * This is separate from the settingUp loaded from the arguments. The click listeners read this
     * one, which onCreateView copies from the arguments.
     */
    private boolean settingUp = true;


    /**
     * These overloads use the application name as the title; onCreateView replaces the activity
     * title anyway.
     */
    public static SetPasswordFragment newInstance(int totalPages, int currentPage) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle arguments = PageFragment.buildBundle(R.string.application_name, totalPages, currentPage, true);
        fragment.setArguments(arguments);
        return fragment;
    }


    public static SetPasswordFragment newInstance(int totalPages, int currentPage, boolean setupBackup) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle arguments = PageFragment.buildBundle(R.string.application_name, totalPages, currentPage, setupBackup);
        fragment.setArguments(arguments);
        return fragment;
    }


    public static SetPasswordFragment newInstance(int title, int totalPages, int currentPage, boolean setupBackup) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle arguments = PageFragment.buildBundle(title, totalPages, currentPage, setupBackup);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing flag defaults to true here, whereas loadExtras defaults it to false.
        settingUp = getArguments().getBoolean(EXTRA_SETTING_UP, true);


        loginType = Settings.getPasswordType(getActivity());
        // PIN mode applies only when the stored type is exactly the number class with no
        // suggestions, as SelectLoginTypeFragment writes it.
        isPin = loginType == (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);

        getActivity().setTitle(getActivity().getString(R.string.set_password));

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_set_password, container, false);
        setButton = (Button)view.findViewById(R.id.setButton);
        passwordField = (EditText)view.findViewById(R.id.password);
        pinField = (EditText)view.findViewById(R.id.pin);
        error = (TextView)view.findViewById(R.id.error);

        pinView = (PinView)view.findViewById(R.id.pinView);
        // The listener is chosen once, so PIN mode cannot change while this view exists.
        setButton.setOnClickListener(isPin ? onClickListenerPin : onClickListenerPassword);

        if(isPin) {
            getActivity().setTitle(getActivity().getString(R.string.set_pin));
            pinField.setVisibility(View.VISIBLE);
            // PIN digits are masked both by the numeric password input type and by an explicit
            // PasswordTransformationMethod.
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pinField.setTransformationMethod(new PasswordTransformationMethod());
            pinField.addTextChangedListener(textWatcher);

            pinView.setVisibility(View.VISIBLE);
            pinView.setPinEditText(pinField);
            pinView.setOnEnterClickListener(onClickListenerPin);

            CheckBox showPassword = (CheckBox)view.findViewById(R.id.showPassword);
            showPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Both the input type and the transformation are swapped, since the
                    // transformation set above also decides what is masked.
                    pinField.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    pinField.setTransformationMethod(isChecked ? visibleTextTransformationMethod : new PasswordTransformationMethod());
                }
            });
            // In this mode the PinView enter key takes the place of the set button.
            setButton.setVisibility(View.GONE);
        } else {
            passwordField.setVisibility(View.VISIBLE);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.requestFocus();
            WelcomeActivity.showKeyboard(getActivity(), passwordField);
            passwordField.addTextChangedListener(textWatcher);
            CheckBox showPassword = (CheckBox)view.findViewById(R.id.showPassword);
            showPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Changing the input type moves the cursor, so the selection is saved first
                    // and restored afterwards.
                    int start = passwordField.getSelectionStart();
                    int end = passwordField.getSelectionEnd();
                    passwordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setSelection(start, end);
                }
            });
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done submits only when text was typed; returning true marks every action as
                    // handled, including actions other than Done.
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        if(!passwordField.getText().toString().isEmpty()) {
                            setButton.performClick();
                        }
                    }
                    return true;
                }
            });
        }

        return view;
    }


    View.OnClickListener onClickListenerPin = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Example: typing 1234 and pressing enter stores 1234 and switches to verify. Typing
            // 1234 again saves it, while typing 1243 clears the stored entry and shows the
            // mismatch error.
            if(password.length() > 0) {
                if(password.equals(pinField.getText().toString())) {
                    // Unlike the text path, the PIN is saved on the calling thread before the page
                    // steps on.
                    Settings.setPassword(password);
                    // During setup the next page is page 2 of STEPS_WITH_PASSWORD, which is 4, or
                    // 3 once a backup step was removed. Otherwise it is shown as the last page,
                    // for example page 3 of 4.
                    if(settingUp)
                        ((WelcomeActivity)getActivity()).stepFragment(
                                SetPasswordRecoveryFragment.newInstance(WelcomeActivity.STEPS_WITH_PASSWORD, 2), "SetPasswordRecoveryFragment");
                    else ((WelcomeActivity)getActivity()).stepFragment(SetPasswordRecoveryFragment.newInstance(totalPages, totalPages - 1,
                            settingUp), "SetPasswordRecoveryFragment");

                } else {
                    setViewsToSetPassword();
                    error.setText(getActivity().getString(R.string.set_pin_mismatch_error));
                }
            } else {
                password = pinField.getText().toString();
                setViewsToVerifyPassword();
            }
            // The PIN entry is cleared after every press, whatever the outcome.
            pinView.clearText();
        }
    };


    View.OnClickListener onClickListenerPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String passField = passwordField.getText().toString();
            // An empty field resets to the set state, which also discards any stored first entry.
            if(passField.isEmpty()) {
                Log.d("password", passwordField.getText().toString());
                setViewsToSetPassword();
                error.setText(R.string.error_password_empty);
            }
            else if(password.isEmpty()) {
                password = passwordField.getText().toString();
                setViewsToVerifyPassword();
            } else {
                if(password.equals(passwordField.getText().toString())) {
                    // Copied into a final local so the background thread saves the confirmed value
                    // even if password is reset in the meantime.
                    final String setPassword = password;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Settings.setPassword(setPassword);
                        }
                    }).start();

                    // Routes to the recovery page the same way as the PIN listener.
                    if(settingUp)
                        ((WelcomeActivity)getActivity()).stepFragment(
                            SetPasswordRecoveryFragment.newInstance(WelcomeActivity.STEPS_WITH_PASSWORD, 2), "SetPasswordRecoveryFragment");
                    else ((WelcomeActivity)getActivity()).stepFragment(SetPasswordRecoveryFragment.newInstance(totalPages, totalPages - 1,
                            settingUp), "SetPasswordRecoveryFragment");

                } else {
                    setViewsToSetPassword();
                    error.setText(getActivity().getString(R.string.set_password_mismatch_error));
                }
            }
        }
    };


    /**
     * Keeps the stored first entry; only the title and button label change, and the text field and
     * error are cleared.
     */
    private void setViewsToVerifyPassword() {

        if(isPin) {
            getActivity().setTitle(getActivity().getString(R.string.verify_pin));
            pinView.setEnterText(getActivity().getString(R.string.verify));

        } else {

            getActivity().setTitle(getActivity().getString(R.string.verify_password));
            setButton.setText(getActivity().getString(R.string.verify));

        }
        passwordField.setText("");
        error.setText("");
    }


    /**
     * Also empties password, so the next press starts over as a first entry.
     */
    private void setViewsToSetPassword() {

        if(isPin) {
            getActivity().setTitle(getActivity().getString(R.string.set_pin));
            pinView.setEnterText(getActivity().getString(R.string.set));

        } else {
            getActivity().setTitle(getActivity().getString(R.string.set_password));
            setButton.setText(getActivity().getString(R.string.set));
        }

        passwordField.setText("");
        password = "";
        error.setText("");
    }


    /**
     * Runs after PageFragment has set its title, so the set-PIN or set-password title wins, and
     * any unconfirmed first entry is discarded.
     */
    @Override
    public void onResume() {
        super.onResume();
        setViewsToSetPassword();
    }
}
