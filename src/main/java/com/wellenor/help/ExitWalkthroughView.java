/*
 * Final walkthrough page with a fixed title that finishes the host walkthrough activity as soon as
 * it gains focus, without changing settings or starting anything.
 */
package com.wellenor.help;

import android.view.View;

public class ExitWalkthroughView extends View implements WalkthroughActivity.WalkthroughFocusChange{
	WalkthroughActivity activity;
	public String title = "To Vaulty!";
	
	public ExitWalkthroughView(WalkthroughActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public void onFocusChange(boolean gain, int level, int direction) {
		if (gain) activity.finish();
	}
}
