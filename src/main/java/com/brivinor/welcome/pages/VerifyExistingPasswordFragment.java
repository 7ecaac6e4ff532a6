/*
 * Asks for the current password or PIN before the login type can be changed. In onAttach the
 * stored password type decides PIN mode, and onCreateView then sets up either the PIN field with
 * its PinView keypad or the text password field. Both modes check the input with
 * Settings.isMainPassword. A match moves on to SelectLoginTypeFragment, and a miss switches the
 * page into its verify wording and shows an error. The click listeners and text watcher are
 * instance fields, so they already exist when onCreateView wires them up.
 */
package com.brivinor.welcome.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

public class VerifyExistingPasswordFragment extends PageFragment {

    public static final String TAG = VerifyExistingPasswordFragment.class.getSimpleName();

    EditText passwordField;
    EditText pinField;
    TextView error;
    PinView pinView;
    Button setButton;
    boolean isPin;
    /**
     * The raw password input type from Settings. It is kept alongside isPin, but only isPin drives
     * behaviour here.
     */
    int loginType;

    public static VerifyExistingPasswordFragment newInstance(int totalPages) {
        VerifyExistingPasswordFragment instance = new VerifyExistingPasswordFragment();
        // Always the first page (index 0) with settingUp false.
        instance.setArguments(buildBundle(R.string.enter_current_password, totalPages, 0, false));
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginType = Settings.getPasswordType(activity);
        // PIN mode is only chosen when the stored type is exactly the number class with the
        // no-suggestions flag. Any other value, including other number types, is treated as a text
        // password.
        isPin = loginType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_set_password, container, false);
        setButton = (Button) layout.findViewById(R.id.setButton);
        passwordField = (EditText) layout.findViewById(R.id.password);
        pinField = (EditText) layout.findViewById(R.id.pin);
        error = (TextView) layout.findViewById(R.id.error);
        pinView = (PinView) layout.findViewById(R.id.pinView);

        // Safe to read here because field initializers run at construction, before onCreateView.
        setButton.setOnClickListener(isPin ? onClickListenerPin : onClickListenerPassword);

        if (isPin) {
            pinField.setVisibility(View.VISIBLE);
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The same watcher serves both modes, since it reads the length of whichever field
            // changed.
            pinField.addTextChangedListener(textWatcher);

            pinView.setVisibility(View.VISIBLE);
            pinView.setPinEditText(pinField);
            // The keypad's enter key runs the same check as the set button, which is hidden in PIN
            // mode.
            pinView.setOnEnterClickListener(onClickListenerPin);

            CheckBox showPassword = ((CheckBox) layout.findViewById(R.id.showPassword));
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The checkbox switches the PIN between masked and plain digits.
                    pinField.setInputType(
                            InputType.TYPE_CLASS_NUMBER
                                    | (checked ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
                }
            });

            setButton.setVisibility(View.GONE);
        } else {
            passwordField.setVisibility(View.VISIBLE);
            passwordField.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.requestFocus();
            WelcomeActivity.showKeyboard(getActivity(), passwordField);
            passwordField.addTextChangedListener(textWatcher);
            ((CheckBox) layout.findViewById(R.id.showPassword)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    passwordField.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
            });
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done is routed through the button, so the keyboard and a tap share one
                        // code path. Returning true consumes the action.
                        setButton.performClick();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        return layout;
    }

    View.OnClickListener onClickListenerPin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On a match the next page is step 1 of totalPages, with settingUp false.
            if (Settings.isMainPassword(pinField.getText().toString())) {
                ((WelcomeActivity) getActivity()).stepFragment(SelectLoginTypeFragment.newInstance(
                        totalPages, 1, false), SelectLoginTypeFragment.TAG);
            } else {
                // This must run before the error text is set, because it clears the error label.
                setViewsToVerifyPassword();
                error.setText(getActivity().getString(R.string.incorrect_password_entered));
            }
            // The PIN is cleared after every attempt, whether it matched or not.
            pinView.clearText();
        }
    };

    View.OnClickListener onClickListenerPassword = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Settings.isMainPassword(passwordField.getText().toString())) {
                ((WelcomeActivity) getActivity()).stepFragment(SelectLoginTypeFragment.newInstance(
                        totalPages, 1, false), SelectLoginTypeFragment.TAG);
                // The keyboard is only hidden on success, so after a wrong password it stays open
                // for a retry.
                WelcomeActivity.hideKeyboard(getActivity());
            } else {
                setViewsToVerifyPassword();
                error.setText(getActivity().getString(R.string.incorrect_password_entered));
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button is enabled only while the edited field has at least one character. In PIN
            // mode the button is hidden, so this only affects its state.
            setButton.setEnabled(editable.length() > 0);
        }
    };


    /**
     * Switches the title and action label to verify wording for the current mode. It then empties
     * the password field and the error label, and the caller sets the error text afterwards.
     */
    private void setViewsToVerifyPassword() {
        if (isPin) {
            getActivity().setTitle(getActivity().getString(R.string.verify_pin));
            pinView.setEnterText(getActivity().getString(R.string.verify));
        } else {
            getActivity().setTitle(getActivity().getString(R.string.verify_password));
            setButton.setText(getActivity().getString(R.string.verify));
        }
        passwordField.setText("");
        error.setText("");
    }
}
