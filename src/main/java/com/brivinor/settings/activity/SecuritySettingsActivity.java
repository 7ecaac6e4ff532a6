/*
 * Drives the security settings screen: it sets or changes the password, and it enables the
 * password-dependent options only once a password exists. onResume applies that state on each
 * return, removes the ask-when-hiding option whenever vaults exist, and attaches listeners that
 * bump the synced settings version. Long presses on list rows are forwarded to any row item that
 * handles long clicks. onResume and onPause share the isResuming and loggingOut flags to decide
 * whether to finish, re-check vault access, or record the last-open time.
 */
package com.brivinor.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.easytracker.Analytics;
import com.android.easytracker.AnalyticsTrackedPreferenceActivity;
import com.brivinor.lightspeed.R;
import com.brivinor.login.LoginActivity;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.welcome.SetPasswordActivity;

public class SecuritySettingsActivity extends AnalyticsTrackedPreferenceActivity {
	private Preference preferenceItem;
	private SharedPreferences preferences;
	private static final String tag = "Vaulty-VaultySecurityOptions";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup is checked first; without it, no preferences or listeners are attached.
		if (LoginActivity.checkSetUp(this)) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
		    addPreferencesFromResource(R.layout.settings_security);
		    
		    findPreference("set_pass").setOnPreferenceClickListener(onPreferenceClickListener);

			isResuming = false;

			ListView listView = getListView();

			// Preference lists have no long-click hook of their own, so each long press goes to
			// the adapter item at that position when that item implements
			// View.OnLongClickListener.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					boolean result = false;

					ListAdapter listAdapter = ((ListView)parent).getAdapter();

					Object obj = listAdapter.getItem(position);

					if(obj != null && obj instanceof View.OnLongClickListener){
						View.OnLongClickListener listener = (View.OnLongClickListener) obj;

						result = listener.onLongClick(view);
					}

					// Returning false for other items leaves the list's default long-press
					// handling in place.
					return result;
				}
			});
		}
	}

	private final Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String theKey = preference.getKey();
			Analytics.trackEvent(getLocalClassName(), "click", preference.getKey(), 0L);

			if (theKey.equals("set_pass")) {
				setPassword(SecuritySettingsActivity.this);

				// Reads the stored password at click time; an absent or empty value counts as no
				// password, so the title stays unchanged.
				if (!preferences.getString("password", "").equals("")) {
					preferenceItem = findPreference("set_pass");
					preferenceItem.setTitle(getString(R.string.pref_change_password_security_question));
				}

                // Returning true marks the click as handled here.
                return true;
            } else if (theKey.equals ("hide_pass") ){
                Settings.incrementSyncedSettingsVersion( true );
            } else if (theKey.equals ("ask_pass_hiding_items") ){
	            Settings.incrementSyncedSettingsVersion( true );
            }

            return false;
		}
	};

	public void setPassword(Context context) {
		Intent settingsIntent = new Intent(context, SetPasswordActivity.class);

		context.startActivity(settingsIntent);
	}

	private boolean isResuming = false;
	private boolean loggingOut = false;

	@Override
	public void onResume(){
		super.onResume();

		// A non-zero current collection id closes the screen and skips the last-open update in
		// onPause.
		if (Settings.getCurrentCollectionId() != 0){
			loggingOut = true;
			finish();
		}
		else {
			if (isResuming) {
				// The vault access check is skipped on the first resume after onCreate and runs on
				// each later one.
				loggingOut = ActivityUtils.checkVaultAccess(this, 0);
			}

			boolean isPasswordSet = Settings.isPasswordSet();

			if (!isPasswordSet) {
				findPreference("set_pass").setTitle(getString(R.string.pref_set_login));
				findPreference("set_pass").setSummary(getString(R.string.pref_set_password_security_question));
			}

			Preference timeout = findPreference("timeout");

			// The change listener is attached again on every resume.
			timeout.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object o) {
						Settings.incrementSyncedSettingsVersion( true );
						// Returning true accepts the new timeout value after the settings version
						// is bumped.
						return true;
					}
				});

			timeout.setEnabled(isPasswordSet);

			Preference hidePass = findPreference("hide_pass");
			hidePass.setEnabled(isPasswordSet);
			hidePass.setOnPreferenceClickListener(onPreferenceClickListener);

			// When any vault exists, the ask-when-hiding item is removed; the null check covers
			// earlier resumes that already removed it.
			if ( Settings.getVaults().size() > 0 ) {
				Preference askPassPreference = getPreferenceScreen().findPreference("ask_pass_hiding_items");

				if (askPassPreference != null)
				{
					getPreferenceScreen().removePreference( askPassPreference );
				}
			}
			else
			{
				Preference askPassHidingItems = findPreference("ask_pass_hiding_items");
				// With no vaults, this item follows the password state like the timeout and hide
				// items.
				askPassHidingItems.setEnabled(isPasswordSet);
				askPassHidingItems.setOnPreferenceClickListener(onPreferenceClickListener);
			}

			isResuming = true;
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		if (!loggingOut) {
			Settings.setLastOpen(getApplicationContext());
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
