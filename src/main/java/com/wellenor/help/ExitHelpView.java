/*
 * Walkthrough page that ends the first-run wizard when it gains focus. It turns the wizard flag
 * off in Settings, launches the intent given at construction and finishes the host activity.
 */
package com.wellenor.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

public class ExitHelpView extends View implements WalkthroughActivity.WalkthroughFocusChange{
	public String title;
	Activity activity;
	Intent onComplete;
	
	public ExitHelpView(Activity activity, Intent onComplete) {
		super(activity);
		this.activity = activity;
		this.title = activity.getString(R.string.walkthrough_finish);
		this.onComplete = onComplete;
	}
	
	private void continueToVaulty(){
		Settings.setDoFirstRunWizard(false);
		activity.startActivity(onComplete);
		activity.finish();
	}

	/**
	 * Only a gain of focus triggers the exit, so losing focus does nothing and the level and
	 * direction arguments are ignored.
	 */
	public void onFocusChange(boolean gain, int level, int direction) {
		if (gain) continueToVaulty();
	}
}
