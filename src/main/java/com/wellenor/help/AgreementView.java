/*
 * Linear layout page whose public title field carries a fixed agreement heading.
 */
package com.wellenor.help;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AgreementView extends LinearLayout{
	public AgreementView(Context context) {
		super(context);
		TextView agreementText = new TextView(context);
		agreementText.setText("");
	}

	public String title = "Wizard EULA Agreement";
}
