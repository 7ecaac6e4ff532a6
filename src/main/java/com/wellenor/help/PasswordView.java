/*
 * Walkthrough page where the user sets a password or chooses to skip one. Both password fields and
 * the skip checkbox feed into checkPasswords. That method updates the status text and colour,
 * shows or hides the save button, and writes the password to Settings as soon as the two entries
 * match. It also tells the walkthrough, through youShallNotPass, whether the entry is acceptable.
 * Pressing save only pages the walkthrough pager to the right, and losing focus hides the soft
 * keyboard.
 */
package com.wellenor.help;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

public class PasswordView extends LinearLayout implements WalkthroughActivity.WalkthroughFocusChange{

	WalkthroughActivity mWalkthrough;
	public String title;
	final EditText pass1;
	final EditText pass2;
	final TextView passwordNotificationText;
	final CheckBox skipPassword;
	final View passwordSection;
	final Button saveButton;
	/**
	 * ARGB colours for the status text: colorBad for every error case, colorOk when skipping and
	 * colorGood when the entries match.
	 */
	static final int colorBad =    0xffff0000;
	static final int colorOk =     0xff00aa00;
	static final int colorGood =   0xff00ff00;
	
	public PasswordView(WalkthroughActivity walkthrough) {
		super(walkthrough);
		mWalkthrough = walkthrough;
		title = walkthrough.getString(R.string.walkthrough_set_password);
		
		LayoutInflater.from(walkthrough).inflate(R.layout.help_password, this);
		
		pass1 = (EditText) findViewById(R.id.pass1);
		pass2 = (EditText) findViewById(R.id.pass2);
		passwordNotificationText = (TextView) findViewById(R.id.do_passwords_match);
		skipPassword = (CheckBox) findViewById(R.id.checkbox_skip_password_entry);
		passwordSection = (View)findViewById(R.id.set_password_section);
		saveButton = (Button)findViewById(R.id.save);
		
		// One watcher is shared by both fields, so an edit to either one re-checks the pair using
		// the current text of both.
		TextWatcher passwordTextWatcher = new TextWatcher(){
			public void afterTextChanged(Editable s) {
				checkPasswords(pass1.getText().toString(), pass2.getText().toString(), passwordNotificationText);
			}
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {}
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {}			
		};
		pass1.addTextChangedListener(passwordTextWatcher);
		pass2.addTextChangedListener(passwordTextWatcher);

		// Toggling skip re-runs the check so the button, status text and gate switch between the
		// skip and password states at once.
		skipPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		
			public void onCheckedChanged(CompoundButton sender, boolean isChecked) {
				checkPasswords(pass1.getEditableText().toString(), pass2.getEditableText().toString(), 
						passwordNotificationText);
			}
			
		});

		saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mWalkthrough.pager.arrowScroll(View.FOCUS_RIGHT);
			}			
		});

	}

	/**
	 * Returns true when a matching password was stored or skip is checked. The cases are tried in
	 * order: "abc" and "" asks for confirmation, "abc" and "abd" says they must match, and "abc"
	 * and "abc" is accepted. An empty first field with a filled second field falls through to the
	 * must-match case.
	 */
	boolean checkPasswords(String password1, String password2,
			TextView passwordNotificationText) {
		boolean goodPassword = false;
		//Password check
		if (!skipPassword.isChecked()) {
			if (password1.equals("") && password2.equals("")){
				passwordNotificationText.setText(R.string.walkthrough_enter_a_password);
				passwordNotificationText.setTextColor(colorBad);
				saveButton.setVisibility(View.GONE);
			}else if (password2.equals("")){
				passwordNotificationText.setText(R.string.walkthrough_confirm_password);
				passwordNotificationText.setTextColor(colorBad);
				saveButton.setVisibility(View.GONE);
			}else if (password1.equals(password2.toString())){
				passwordNotificationText.setText(R.string.walkthrough_password_good);
				passwordNotificationText.setTextColor(colorGood);
				goodPassword = true;
				// Settings are written on every edit that leaves the fields matching, before save
				// is pressed, so the stored value follows the latest matching entry.
				Settings.setPassword(password1);
				Settings.setDoNotAskForNewPassword();
				saveButton.setVisibility(View.VISIBLE);
				saveButton.setText(R.string.walkthrough_save_password);
			}else{
				passwordNotificationText.setText(R.string.walkthrough_passwords_must_match);
				passwordNotificationText.setTextColor(colorBad);
				saveButton.setVisibility(View.GONE);
			}
			// The second argument is true whenever the entry is not accepted; the first argument
			// is always false on this path.
			mWalkthrough.youShallNotPass(false,  !goodPassword);
		}else{
			// With skip checked, the typed text is ignored and an empty password is stored with
			// the same do-not-ask setting as an accepted password.
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText(R.string.walkthrough_skip);
			Settings.setPassword("");
			Settings.setDoNotAskForNewPassword();
			goodPassword = true;
			passwordNotificationText.setText(R.string.walkthrough_skip_password);
			passwordNotificationText.setTextColor(colorOk);
			mWalkthrough.youShallNotPass(false, false);
		}
		return goodPassword;
	}

	/**
	 * On gain, the state is recomputed from the current fields so the gate reflects edits made
	 * before focus arrived. On loss, the keyboard is dismissed for both fields.
	 */
	public void onFocusChange(boolean gain, int level, int direction) {
		if (gain) {
			if (!checkPasswords(pass1.getText().toString(), pass2.getText().toString(), passwordNotificationText)){
				mWalkthrough.youShallNotPass(false, true);
			}else{
				mWalkthrough.youShallNotPass(false,  false);
			}
		} else {
			//Hide the soft keyboard
			InputMethodManager mgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(pass1.getWindowToken(), 0);
			mgr.hideSoftInputFromWindow(pass2.getWindowToken(), 0);
		}
	}
}
