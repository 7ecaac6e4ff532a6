/*
 * Drives a welcome-pager page where the user picks a PIN, a text password or none, enters it
 * twice, then gives a recovery question and answer before the pager's forward controls unlock.
 * showStep swaps four step containers. Input goes to one of four EditTexts, chosen from isPin and
 * the saved hide-password setting. passwordString keeps the first entry between the two
 * verifyPassword presses, and it stays unsaved until the recovery button writes it to Settings.
 * onPagedTo must run before passwordSet or the reset button, since both use pagerScreen.
 */
package com.brivinor.welcome;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.R;
import com.brivinor.password.PinView;
import com.brivinor.settings.model.Settings;
import com.brivinor.views.FancyPagerScreen;

public class PasswordPage implements FancyPagerScreen.PrettyPage {
    private FancyPagerScreen pagerScreen;

    private EditText password;
    private EditText passwordHidden;
    private EditText pin;
    private EditText pinHidden;

    private PinView pinView;
    private Button passwordButton;
    private CheckBox hidePasswordCheckBox;

    private ViewGroup passwordSetStep;
    private ViewGroup recoveryStep;
    private ViewGroup passwordStep;
    private ViewGroup passwordTypeStep;

    private TextView setPasswordTitle;
    private TextView errorText;

    private Button setRecoveryButton;
    private Button resetPasswordButton;

    /**
     * True on the PIN path; set by the type buttons and read wherever a field, title or error text
     * is chosen.
     */
    private boolean isPin;

    /**
     * Starts true, so forward controls stay hidden until passwordSet clears it; the reset button
     * sets it again.
     */
    private boolean locked = true;
    /**
     * First entry of the password being set; empty means the next verifyPassword press counts as a
     * first entry.
     */
    private String passwordString = "";

    /**
     * One value per step container; showStep makes the matching container visible and sets the
     * other three to GONE.
     */
    enum Step {type, password, recovery, set};

    @Override
    public View getView(AnalyticsTrackedActivity activity, ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller attaches the returned root.
        ViewGroup root =
                (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.page_password, parent, false);
        setup(root);
        return root;
    }

    @Override
    public void onPagedTo(FancyPagerScreen screen) {
        this.pagerScreen = screen;
        // Forward controls stay invisible while locked, so the user can't page on before choosing.
        screen.forwardControls.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
    }

    private void setup(ViewGroup root) {
        passwordTypeStep = root.findViewById(R.id.password_type_step);
        passwordStep = root.findViewById(R.id.set_password_step);
        recoveryStep = root.findViewById(R.id.set_recovery_step);
        passwordSetStep = root.findViewById(R.id.password_set_step);

        root.findViewById(R.id.pinPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPin = true;
                showPasswordStep();
            }
        });

        root.findViewById(R.id.textPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPin = false;
                showPasswordStep();
            }
        });

        root.findViewById(R.id.noPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoPassword();
            }
        });

        setPasswordTitle = root.findViewById(R.id.set_title);
        errorText = root.findViewById(R.id.error);

        password = root.findViewById(R.id.text_password);
        passwordHidden = root.findViewById(R.id.text_password_hidden);
        pin = root.findViewById(R.id.pin_password);
        pinHidden = root.findViewById(R.id.pin_password_hidden);

        pinView = root.findViewById(R.id.pin_view);

        passwordButton = root.findViewById(R.id.set_password);

        hidePasswordCheckBox = root.findViewById(R.id.hide_password);
        // The checkbox starts from the same saved setting that getActiveEditText reads, so the two
        // agree.
        hidePasswordCheckBox.setChecked(Settings.getHidePassword());
        hidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text must be read before the setting changes, because getActiveEditText
                // picks its field from that setting. For example, on the PIN path, checking the
                // box moves input from pin to pinHidden, and reading afterwards would return the
                // new field's text.
                Editable active = getActiveEditText().getText();

                Settings.setHidePassword(isChecked);
                setPasswordInputVisibility(isPin);

                // Carry the typed text over to the newly active field.
                getActiveEditText().setText(active);
                // The PIN view is rebound to whichever field is now active.
                if (isPin) {
                    pinView.setPinEditText(getActiveEditText());
                }
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
        pinView.setOnEnterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

        EditText securityQuestion = root.findViewById(R.id.recovery_question);
        EditText securityAnswer = root.findViewById(R.id.recovery_answer);

        // Each watcher enables the recovery button only when both question and answer are
        // non-empty, checking its own text and reading the other field. setRecoveryButton is read
        // only when a watcher fires, so assigning it further down works as long as no text changes
        // before then.
        securityQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setRecoveryButton.setEnabled(s != null && s.length() > 0 && securityAnswer.getText().length() > 0);
            }
        });

        securityAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setRecoveryButton.setEnabled(s != null && s.length() > 0 && securityQuestion.getText().length() > 0);
            }
        });

        setRecoveryButton = root.findViewById(R.id.set_recovery);
        setRecoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmed password is written to Settings only here. Clearing passwordString
                // afterwards means a later pass through the password step starts with a first
                // entry.
                Settings.setPassword(passwordString);
                passwordString = "";
                Settings.setSecurityQuestion(securityQuestion.getText().toString(), securityAnswer.getText().toString());
                passwordSet();

                // Setting empty text fires the watchers, so the recovery button is disabled again
                // for a later pass.
                securityQuestion.setText("");
                securityAnswer.setText("");
            }
        });

        resetPasswordButton = root.findViewById(R.id.reset_password);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes an empty string as the password, re-locks the page, hides forward
                // controls and returns to type selection; pagerScreen must already be set by
                // onPagedTo.
                Settings.setPassword("");
                locked = true;
                pagerScreen.forwardControls.setVisibility(View.INVISIBLE);
                showStep(Step.type);
            }
        });
    }

    /**
     * Shows the step container first, then the input matching isPin and the hide setting, then the
     * title. On the PIN path the PIN view is bound to that same field.
     */
    private void showPasswordStep() {
        showStep(Step.password);
        setPasswordInputVisibility(isPin);
        setPasswordTitle.setText(isPin ? R.string.set_pin : R.string.set_password);

        if (isPin) {
            pinView.setPinEditText(getActiveEditText());
        }
    }

    private void showStep(Step step) {
        passwordTypeStep.setVisibility(step == Step.type ? View.VISIBLE : View.GONE);
        passwordStep.setVisibility(step == Step.password ? View.VISIBLE : View.GONE);
        recoveryStep.setVisibility(step == Step.recovery ? View.VISIBLE : View.GONE);
        passwordSetStep.setVisibility(step == Step.set ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides all four fields, then shows only the active one. getActiveEditText reads the isPin
     * field rather than this parameter, and both callers pass the field, so the two match. The PIN
     * view takes the set button's place on the PIN path.
     */
    private void setPasswordInputVisibility(boolean isPin) {
        pin.setVisibility(View.GONE);
        pinHidden.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        passwordHidden.setVisibility(View.GONE);

        getActiveEditText().setVisibility(View.VISIBLE);
        pinView.setVisibility(isPin ? View.VISIBLE : View.GONE);
        passwordButton.setVisibility(isPin ? View.GONE : View.VISIBLE);
    }

    private EditText getActiveEditText() {
        boolean hidePassword = Settings.getHidePassword();

        if (isPin) {
            return hidePassword ? pinHidden : pin;
        }

        return hidePassword ? passwordHidden : password;
    }

    /**
     * The no-password choice skips the password and recovery steps and writes nothing to Settings.
     */
    private void setNoPassword() {
        passwordSet();
    }

    /**
     * Two-press check. With passwordString empty, the entry is stored and the title asks for it
     * again. Otherwise a match moves on to recovery, and a mismatch drops the first entry and
     * shows an error. Example: 1234 then 1243 shows the mismatch error, and the next entry counts
     * as a new first entry. An empty first entry leaves passwordString empty, so the next press is
     * again a first entry.
     */
    private void verifyPassword() {
        EditText passwordEditText = getActiveEditText();

        if (passwordString.isEmpty()) {
            passwordString = passwordEditText.getText().toString();
            setPasswordTitle.setText(isPin ? R.string.verify_pin : R.string.verify_password);
            errorText.setVisibility(View.GONE);
        } else {
            if (passwordString.equals(passwordEditText.getText().toString())) {
                setPasswordRecovery();
            } else {
                passwordString = "";
                errorText.setText(isPin ? R.string.set_pin_mismatch_error : R.string.set_password_mismatch_error);
                errorText.setVisibility(View.VISIBLE);
            }
        }

        // The field, and on the PIN path the PIN view, is cleared after every press, so each entry
        // starts blank.
        passwordEditText.setText("");
        if (isPin) {
            pinView.clearText();
        }
    }

    private void setPasswordRecovery() {
        showStep(Step.recovery);
        // Records which kind of password was chosen; the password itself is written later by the
        // recovery button.
        Settings.setPasswordType(isPin ? 524290 : 524289);
    }

    /**
     * Enables the pager's next step and clears locked, so onPagedTo shows forward controls on
     * later visits.
     */
    private void passwordSet() {
        showStep(Step.set);
        pagerScreen.enableNextStep();
        locked = false;
    }
}
