/*
 * Gives page JavaScript three actions once registered on a WebView: email opens the email dialog,
 * hide starts the quick-hide screen, and scan runs a media scan with true, each acting on the
 * activity given at construction.
 */
package com.brivinor.help;

import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.lightspeed.ActivityLauncher;
import com.brivinor.settings.activity.AboutSettingsFragment;
import com.brivinor.settings.activity.MediaSettingsFragment;

public class HelpJavascriptInterface {
	AppCompatActivity context;

	public HelpJavascriptInterface(AppCompatActivity context) {
        this.context = context;
    }
	
	@JavascriptInterface
	public void email() {
		AboutSettingsFragment.writeEmailDialog(context);
	}

	@JavascriptInterface
	public void hide() {
		ActivityLauncher.startQuickHideActivity(context);
	}

	@JavascriptInterface
	public void scan() {
		MediaSettingsFragment.scan(context, true);
	}
}
