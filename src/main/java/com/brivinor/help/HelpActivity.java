/*
 * Shows the help site in a WebView and keeps navigation inside it. onCreate sets the layout, which
 * binds webView, then loads a configured help URL upgraded to https. LoadWebViewClient sorts each
 * clicked link into an email dialog, a blocked ticket page, an in-view help page or an external
 * app. The back key walks the page history before leaving, and the menu shares the page or opens
 * the backup or settings screens.
 */
package com.brivinor.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.activity.AboutSettingsFragment;
import com.brivinor.settings.activity.SettingsActivity;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;

public class HelpActivity extends AnalyticsTrackedActivity {
	/**
	 * Null until a setContentView override runs; onKeyUp, sharing and the client all assume
	 * onCreate has set the layout first.
	 */
	WebView webView;
	private boolean loggingOut = false;
	/**
	 * False on the first onResume, so the vault access check runs only when the screen comes back,
	 * not on its initial show.
	 */
	private boolean isResuming = false;

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	// Binds the views once the layout has been set.
	private void afterSetContentView_() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterSetContentView_();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		afterSetContentView_();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With page history, back steps to the previous help page and consumes the key; with none,
		// default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_activity_menu, menu);
		// The backup item is dropped for subscribers, and settings are hidden whenever a
		// collection other than 0 is current.
		if (Store.hasBackupSubscription(this)) {
			menu.removeItem(R.id.online_backup);
		}
		if (Settings.getCurrentCollectionId() != 0) {
			menu.findItem(R.id.settings).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.share) {
			shareCurrentPage();
		} else if (itemId == R.id.online_backup) {
			SettingsActivity.showOnlineBackupSettingsFragment(this);
		} else if (itemId == R.id.settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareCurrentPage() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_vaulty_help_page_extra_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.chooser_title_share_help_page)));
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
	    // Window features must be requested before any content is set, so this has to precede
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setSupportProgressBarIndeterminateVisibility(true);

		super.onCreate(bundle);
		
		setContentView(R.layout.activity_help_article);
		webView.setWebViewClient(new LoadWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The lookup is given a 2000 ms limit and a default help home address; whatever comes back
		// is passed through toHttps.
		String url = TagManagerHelper.getStringBlocking("help_url", 2000L,
				"https://helpdesk.example/support/home");
		webView.loadUrl(toHttps(url));
	}

	private static String toHttps(String url) {
		if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
			return "https://" + url.substring(7);
		}
		return url;
	}

	@Override
	public void onPause() {
		super.onPause();
		Settings.setLastOpen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isResuming) {
			loggingOut = ActivityUtils.checkVaultAccess(this, 0);
		}
		StaticProgressDialog.onResume(this);
		isResuming = true;
	}

	private class LoadWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Prefix checks use the upgraded form so http and https links match alike, while
			// mailto is tested on the raw url.
			String target = toHttps(url);
			if (target.startsWith("https://helpdesk.example/support/tickets/new") || url.startsWith("mailto:")) {
				AboutSettingsFragment.writeEmailDialog(HelpActivity.this);
				return true;
			} else if (target.startsWith("https://helpdesk.example/support/tickets")) {
				return true;
			} else if (target.startsWith("https://helpdesk.example/support/home")) {
				// An http help page is reloaded as https and the original request cancelled; an
				// https one returns false so the WebView loads it itself.
				if (!target.equals(url)) {
					view.loadUrl(target);
					return true;
				}
				// see javadoc for return values
				return false;
			} else {
				// Every other link leaves the app through an ACTION_VIEW intent built from the
				// raw, not upgraded, url.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}
		    
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Start the indeterminate visibility progress bar.  Was extremely confusing to the user
			// when the page did not change with no indication that it is changing.
			setSupportProgressBarIndeterminateVisibility(true);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// disable the indeterminate progress bar indicator.
			setSupportProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Wraps an explicit intent for this activity; startForResult gets a result only when the
	 * context is an AppCompatActivity and otherwise starts it plainly.
	 */
	public static class IntentBuilder_ {
		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, HelpActivity.class);
		}

		public Intent get() {
			return intent_;
		}

		public IntentBuilder_ flags(int flags) {
			// setFlags replaces any flags set earlier rather than adding to them.
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			if (context_ instanceof AppCompatActivity) {
				((AppCompatActivity) context_).startActivityForResult(intent_, requestCode);
			} else {
				context_.startActivity(intent_);
			}
		}
	}

}
