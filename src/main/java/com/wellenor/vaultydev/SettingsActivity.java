/*
 * Shows the settings screen from a preference resource and routes item clicks through one shared
 * listener that switches on the preference key. Password items track the stored password: onCreate
 * and onResume relabel set_pass and enable or disable remove_pass, and the removal dialog updates
 * them again. onPause stamps the lock time through Settings.setTimeout. onResume opens
 * LoginActivity when more than five seconds have passed since then. Most items only launch another
 * activity or intent.
 */
package com.wellenor.vaultydev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterPreferenceActivity;
import com.wellenor.help.WalkthroughActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultypro.R;

public class SettingsActivity extends BetterPreferenceActivity {
	private Preference preferenceItem;
	/**
	 * Set in onCreate and again in onPause; the listener, onResume and the removal dialog read the
	 * stored password through it.
	 */
	private SharedPreferences preferences;
	private static final String tag = "Vaulty-VaultyOptions";
	
	/**
	 * Matches the clicked item's key. Each matched branch falls through to one analytics event
	 * with the item's title and returns true; an unmatched key returns false without tracking.
	 * Keys such as hide_pass and use_default_media_player are matched only so their clicks are
	 * tracked.
	 */
	private final Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean handled = false;

			LogMethods.logMethod(tag);
		
			String theKey = preference.getKey();
			if (theKey.equals("set_pass")) {					
				// The walkthrough starts asynchronously, so the check below sees the password
				// stored before this click; onResume relabels the items once the user returns.
				setPassword(SettingsActivity.this);				
				if (!preferences.getString("password", "").equals("")) {
					preferenceItem = findPreference("set_pass");
					preferenceItem.setTitle(getString(R.string.change_password_security_question));
					preferenceItem = findPreference("remove_pass");
					preferenceItem.setEnabled(true);
				}
			} else if (theKey.equals("remove_pass")) {
				removePassword();
			} else if (theKey.equals("clear_cache")) { 			
				FileHelper.deleteCache(SettingsActivity.this);				
			} else if (theKey.equals("share_app")) { 							
				
				Intent intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("text/plain");
	    		intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
	    		intent.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=" + getPackageName());
	    		startActivity(Intent.createChooser(intent, "Share " + getResources().getText(R.string.app_name)));
			} else if (theKey.equals("hide_bar")) {
				// A checkbox preference saves its toggled value before this listener runs, so
				// applyScreenFullness reads the new setting.
				Settings.applyScreenFullness(SettingsActivity.this);
			} else if (theKey.equals("upgrade")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.wellenor.vaultypro"));
				startActivity(intent);
			} else if ( theKey.equals("hide_pass") || theKey.equals("ask_pass_hiding_items") ) {
	
			} else if ( theKey.equals("more_apps") ) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setData(Uri.parse("market://search?q=pub:%22Example%20Apps%20LLC%22"));
				startActivity(goToMarket);
			} else if (theKey.equals( "tutorial" )){
				Intent tut = new Intent( SettingsActivity.this, WalkthroughActivity.class );
				tut.putExtra( "firstRun", false );
				startActivity( tut );
			} else if ( theKey.equals( "facebook" )) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleApps"));
				startActivity(intent);
			} else if ( theKey.equals( "twitter" )) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/ExampleApps"));
				startActivity(intent);
			} else if ( theKey.equals( "visit_site" )) {
				// The campaign suffix follows Config.OPERATING_MODE, which onCreate sets from
				// resources: mode 1 appends Pro and any other value appends Free.
				Intent intent = new Intent(
					Intent.ACTION_VIEW, 
					Uri.parse("http://www.exampleapps.example/apps/vaulty-free?utm_source=App&utm_medium=Link&utm_campaign=Vaulty" + ( (Config.OPERATING_MODE == 1 ) ? "Pro" : "Free" ))
				);
				startActivity(intent);
			} else if ( theKey.equals( "scan" ) ) {
				// Clears the scan marker first, so Settings.isFullScanNeeded reports true for the
				// scan started next.
				Settings.resetFullScanCompletionStatus();
				Scanners.runScannersAsync( SettingsActivity.this );
			} else if ( theKey.equals( "google_plus" )) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/100000000000000000000"));
				startActivity(intent);
			} else if ( theKey.equals( "use_default_media_player" ) ) {
				
			} else {
				return handled;
			}
			AnalyticsHelper.trackButton( SettingsActivity.this, (String)preference.getTitle(), "press" );
			return true;
		};
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogMethods.logMethod(tag);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState){
		LogMethods.logMethod(tag);
		
		super.onCreate(savedInstanceState);
		AnalyticsHelper.trackPageView( "Settings", this );
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The return value is discarded. The call loads the shared preferences in Settings, so
		// later static calls from this screen, such as resetFullScanCompletionStatus, find them
		// loaded.
		Settings.getAskPassHidingItems( this );
		
		addPreferencesFromResource(R.layout.settings);
		
		Config.OPERATING_MODE = getResources().getInteger(R.integer.free_stocks_or_beta);
	
		// Mode 1 is the paid version, which needs no upgrade link
		if ( Config.OPERATING_MODE != 1 ) {
			findPreference("upgrade").setOnPreferenceClickListener(onPreferenceClickListener);
		} else {
			findPreference("upgrade").setTitle( R.string.thanks_title );
			findPreference("upgrade").setSummary( R.string.thanks_summary );
		}
		
		Settings.applyScreenFullness( this );
		
		// Every key the listener handles is registered here except upgrade, which is registered
		// only outside mode 1. A new branch in the listener also needs a line here.
		findPreference( "tutorial" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "use_default_media_player" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "visit_site" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "set_pass" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "remove_pass" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "share_app" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "clear_cache" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "hide_bar" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "more_apps" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "hide_pass" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "ask_pass_hiding_items" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "facebook" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "twitter" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "scan" ).setOnPreferenceClickListener(onPreferenceClickListener);
		findPreference( "google_plus" ).setOnPreferenceClickListener(onPreferenceClickListener);
		
		// With no stored password, the screen offers to set one and disables removal. onResume,
		// which runs after this on each start, applies the opposite labelling when a password
		// exists.
		if (preferences.getString("password", "").equals("")) {
			findPreference("set_pass").setTitle(getString(R.string.set_login));
			findPreference("set_pass").setSummary(getString(R.string.set_password_security_question));
			
			findPreference("remove_pass").setEnabled(false);
			SharedPreferences.Editor aEditor = preferences.edit();
			aEditor.commit();
		} 
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) 
	{
		boolean returnValue = false;
		// The back key-up is tracked and returned as consumed without passing it to super; other
		// keys get the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			AnalyticsHelper.trackButton( "Exit settings", "key_press" );
			returnValue = true;
		} else 
			returnValue = super.onKeyUp(keyCode, event);
		
		return returnValue;
	}

	@Override
	public void onPause() {
		LogMethods.logMethod(tag);
		
		super.onPause();
		
		// Re-reads the default preferences, then Settings.setTimeout stamps last_open with the
		// pause time that onResume checks against.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Settings.setTimeout( getApplicationContext() );
	}
	
	@Override
	public void onResume() {
		LogMethods.logMethod(tag);
		
		super.onResume();
		
		Settings.applyScreenFullness( this );
		
		if (!preferences.getString("password", "").equals("")) {
			findPreference("set_pass").setTitle(getString(R.string.change_password_security_question));
			findPreference("remove_pass").setEnabled(true);
		}
		
		// Example: paused at 100,000 ms and resumed at 108,000 ms gives 100,000 < 103,000, so the
		// login screen opens and this activity finishes. Resumed at 104,000 ms, it stays.
		// isResuming comes from BetterPreferenceActivity.
		if ( isResuming() && Settings.getTimeout( getApplicationContext() ) ) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	private void removePassword() {
		LogMethods.logMethod(tag);
		
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout etHolder = new LinearLayout(this);
		
		View vs = inflater.inflate(R.layout.et, etHolder);
		TextView tv = (TextView) vs.findViewById(R.id.np_label);
		tv.setText(getString(R.string.enter_current_password));
		final EditText et = (EditText) vs.findViewById(R.id.password_et);		
		
		lin.addView(etHolder);
		
		// A local class, so the positive button and the Enter key share one check; it captures et
		// and reads preferences when it runs.
		class RunAffirmative {
			public void run(DialogInterface dialog) {
				if ( et.getText().toString().equals( preferences.getString("password", "") ) ) {
            		Settings.removePassword();
            		findPreference("set_pass").setTitle(getString(R.string.walkthrough_set_password));
            		findPreference("remove_pass").setEnabled(false);

            		Toast.makeText(SettingsActivity.this, "Password removed.", Toast.LENGTH_LONG).show();
            		
            		dialog.cancel();
            		AnalyticsHelper.trackButton( SettingsActivity.this, "Remove password, Remove", "press", 1 );
            	} else {
            		Toast.makeText(	SettingsActivity.this, 
            			getString(R.string.incorrect_password_entered), 
            			Toast.LENGTH_LONG
    				).show();

            		AnalyticsHelper.trackButton( SettingsActivity.this, "Remove password, Remove", "press", 0 );
            	}	
			}
		}
		final RunAffirmative runAffirmative = new RunAffirmative();
		
		new AlertDialog.Builder(this).setTitle(getString(R.string.remove_password)).setView(lin)
		.setPositiveButton( getString(R.string.remove), 
			new DialogInterface.OnClickListener() {
                // AlertDialog buttons dismiss the dialog after this handler returns, so a wrong
                // password submitted with the button still closes it. One submitted with Enter
                // leaves it open.
                public void onClick(DialogInterface dialog, int id) {
                	LogMethods.logMethod(tag);
                	
                	runAffirmative.run(dialog);
                }
            }
		)
		.setNegativeButton( getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					LogMethods.logMethod(tag);
					
					AnalyticsHelper.trackButton( SettingsActivity.this, "Remove password, Cancel", "press" );
					
	        		dialog.cancel();
	        	}
			}
       	)
       	.setOnKeyListener( new DialogInterface.OnKeyListener() {
			// Acts only on key-down, so the key-up of the same Enter press does not run the check
			// a second time. Returning false lets the dialog's normal key handling continue.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
					runAffirmative.run(dialog);
				}
				return false;
			}
          }
       	)
       	.show();
	}
	
	/**
	 * Starts the walkthrough from this activity with the CHANGE_PASSWORD extra; the password is
	 * saved there.
	 */
	public void setPassword( final Context c ) {
		LogMethods.logMethod(tag);
		
		Intent changePassword = new Intent( this, WalkthroughActivity.class );
		changePassword.putExtra(WalkthroughActivity.CHANGE_PASSWORD, true);
		startActivity(changePassword);
	}
}
