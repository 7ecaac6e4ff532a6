/*
 * Drives the online backup settings screen: it shows the sign-in state, a backup-now item, a
 * backed-up item count, and trial or upgrade offers. It routes preference clicks to logout, a sync
 * setup overlay, queuing a sync, or the upgrade screen. A sync status broadcast receiver
 * registered in onCreate updates the backup-now item while a sync runs and refreshes the count.
 * Back presses go first to a stack of registered listeners. Billing activity results go to the
 * billing helper, and permission grants go to a single listener. onResume and onPause share the
 * isResuming and loggingOut flags to decide whether to finish, re-check vault access, or record
 * the last-open time.
 */
package com.brivinor.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.android.easytracker.Analytics;
import com.android.easytracker.AnalyticsTrackedPreferenceActivity;
import com.velrenix.SyncAdapter;
import com.velrenix.SyncStatusBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.brivinor.billing.BillingResultObserver;
import com.brivinor.data.ContentManager;
import com.brivinor.data.Provider;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.login.LoginActivity;
import com.brivinor.navigation.OnBackListener;
import com.brivinor.navigation.OnBackPressedObservable;
import com.brivinor.permission.OnRequestPermissionsResultListener;
import com.brivinor.permission.OnRequestPermissionsResultObservable;
import com.brivinor.settings.ActivityUtils;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;
import com.brivinor.store.sales.UpgradeScreen;
import com.brivinor.syncsetup.SyncSetupScreen;

import java.util.Stack;

public class OnlineBackupSettingsActivity extends AnalyticsTrackedPreferenceActivity
	implements OnBackPressedObservable, BillingResultObserver, OnRequestPermissionsResultObservable {
	private static final String tag = "Vaulty-VaultyOnlineBackupOptions";
	/**
	 * Set through setIabHelper; while it is null, onActivityResult runs only the base class
	 * handling.
	 */
	private IabHelper iabHelper;
	/**
	 * Holds one listener only: each registration replaces the previous one.
	 */
	private OnRequestPermissionsResultListener onRequestPermissionsResultListener;

	@Override
	public void setIabHelper(IabHelper iabHelper)
	{
		this.iabHelper = iabHelper;
	}

	private Preference backupNowPreference;

	/**
	 * One listener serves every item, branching on the preference key; the backup_limit and
	 * trial_upgrade keys both open the upgrade screen.
	 */
	private final Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener(){
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String theKey = preference.getKey();
			Analytics.trackEvent(getLocalClassName(), "click", preference.getKey(), 0L);
			if ( theKey.equals("sync_login_out")){
				// The same key either signs out or signs in, depending on whether a backup account
				// is stored.
				if (Settings.hasOnlineBackupAccountSet()){
					SyncAdapter.logout(OnlineBackupSettingsActivity.this);

					// Passes false directly because the logout call has just run, so the items
					// switch to the signed-out state at once.
					updateSyncLoginPreferencesItems(false);
				}
				else{
					// With no account, a full-size setup screen is laid over the current content
					// instead of starting another activity.
					addContentView(new SyncSetupScreen(OnlineBackupSettingsActivity.this, OnlineBackupSettingsActivity.this),
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			else if ( theKey.equals("sync_now")){
				if (Settings.hasOnlineBackupAccountSet()){
                    String authority = Provider.getProviderAuthority(OnlineBackupSettingsActivity.this);
					SyncAdapter.queueSync(authority);

					// The item stays disabled with a syncing title until the receiver reports
					// status 0, which calls updateBackupNowPreferenceItem and re-enables it.
					Preference now = findPreference("sync_now");
					now.setTitle(R.string.syncing);
					now.setSummary("");
					now.setEnabled(false);
				}
                else{
					addContentView(new SyncSetupScreen(OnlineBackupSettingsActivity.this, OnlineBackupSettingsActivity.this),
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
			}
			else if ( theKey.equals( "backup_limit" ) ){
					UpgradeScreen.show( OnlineBackupSettingsActivity.this, OnlineBackupSettingsActivity.this );
			}
			else if ( theKey.equals( "trial_upgrade" ) ){
				UpgradeScreen.show( OnlineBackupSettingsActivity.this, OnlineBackupSettingsActivity.this );
			}
			else if (theKey.equals( "sync_require_wifi" ) ){
				// Settings marked for sync get a version bump whenever these items are clicked.
				Settings.incrementSyncedSettingsVersion( true );
			}
			else if ( theKey.equals( "enable_settings_sync") ){
				Settings.incrementSyncedSettingsVersion( true );
			}

			// Returning false leaves any remaining framework click handling for the preference to
			// run.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything below runs only when checkSetUp passes; otherwise the receiver is never
		// registered, which onDestroy tolerates.
		if (LoginActivity.checkSetUp(this)) {
		    addPreferencesFromResource(R.layout.settings_online_backup);

		    findPreference("sync_login_out").setOnPreferenceClickListener(onPreferenceClickListener);
			findPreference("enable_settings_sync").setOnPreferenceClickListener(onPreferenceClickListener);
			findPreference("backup_limit").setOnPreferenceClickListener(onPreferenceClickListener);
			findPreference("trial_upgrade").setOnPreferenceClickListener(onPreferenceClickListener);

			findPreference("sync_require_wifi").setOnPreferenceClickListener(onPreferenceClickListener);
			findPreference("backup_limit").setOnPreferenceClickListener(onPreferenceClickListener);

			// The sign-in items and the backup-now item are drawn before the receiver starts
			// delivering status updates that overwrite them.
			updateSyncLoginPreferencesItems(Settings.hasOnlineBackupAccountSet());
			updateBackupNowPreferenceItem();

			registerReceiver(syncStatusReceiver, new IntentFilter("com.zaldavio.vaulty.ACTION_UPDATE_SYNC_STATUS"));

			updateBackupLimitPreferenceItem();

			// Makes the first onResume after creation skip the vault access check.
			isResuming = false;
		}
	}

	/**
	 * Runs the subscription and count lookups on a background thread and posts each preference
	 * change back with runOnUiThread, so the blocking store and configuration calls stay off the
	 * UI thread. It is called again after each non-zero sync status, and each call starts a new
	 * thread.
	 */
	private void updateBackupLimitPreferenceItem() {
		final Preference backup_limit = findPreference( "backup_limit" );

		final Activity activity = this;
		new Thread( new Runnable() {
			@Override
			public void run() {
				final boolean hasBackupSubscription = Store.hasBackupSubscription( activity );

				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Preference trialUpgradePreference = findPreference( "trial_upgrade" );

						// Without a subscription or an active trial, the trial item is removed and
						// the limit item becomes an upgrade prompt.
						if ( !hasBackupSubscription && !Settings
							.isBackupTrialActive() ) //if user has no subscription and no active free trial
						{
							if ( trialUpgradePreference != null ) {
								getPreferenceScreen().removePreference( trialUpgradePreference );
							}

							backup_limit.setTitle( "Backup Limit - tap to upgrade" );

							backup_limit.setOnPreferenceClickListener( onPreferenceClickListener );
						}
						else {
							backup_limit.setTitle( "Items Backed Up" );

							// A subscriber loses the trial item. A trial user sees the days left,
							// rounded up by one: 90,000,000 ms left gives 90000000 / 86400000 = 1,
							// plus 1, so the item shows "2 days left in trial".
							if ( hasBackupSubscription && trialUpgradePreference != null ) {
								getPreferenceScreen().removePreference( trialUpgradePreference );
							}
							else if ( trialUpgradePreference != null ) {
								long timeLeft = Settings.getTimeLeftInBackupTrial();

								trialUpgradePreference.setSummary( ( timeLeft / 86400000L ) + 1L + " days left in trial" );
							}
						}
					}
				} );

				// The summary is the synced count alone, or "count / limit" when unsubscribed
				// without a trial. For example, 42 items gives "42 / " followed by the value that
				// getLongBlocking returns.
				int syncedItemTotal = ContentManager.getSyncedItemTotal( OnlineBackupSettingsActivity.this );
				String message = syncedItemTotal + "";

				// Subscription state is queried again here rather than reused from the first
				// lookup.
				if ( !Store.hasBackupSubscription( OnlineBackupSettingsActivity.this ) && !Settings.isBackupTrialActive() ) {
					long backupLimit = TagManagerHelper.getLongBlocking( "items_synced_free", 6000L, 100L );
					message += " / " + backupLimit;
				}

				final String finalMessage = message;

				OnlineBackupSettingsActivity.this.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						backup_limit.setSummary( finalMessage );
					}
				} );
			}
		} ).start();
	}

	/**
	 * False until the first onResume after onCreate completes.
	 */
	private boolean isResuming = false;
	/**
	 * When true, onPause skips recording the last-open time.
	 */
	private boolean loggingOut = false;

	@Override
	public void onResume(){
		super.onResume();

		updateSyncLoginPreferencesItems(Settings.hasOnlineBackupAccountSet());
		updateBackupNowPreferenceItem();

		findPreference("sync_require_wifi").setPersistent(true);

		// A non-zero current collection id closes this screen and marks it as logging out.
		if (Settings.getCurrentCollectionId() != 0) {
			loggingOut = true;
			finish();
		}
		else {
			if (isResuming) {
				// On later resumes, the vault access check decides whether the screen counts as
				// logging out.
				loggingOut = ActivityUtils.checkVaultAccess(this, 0);
			}

			isResuming = true;
		}
	}

	@Override
	public void onPause(){
		super.onPause();

		if (!loggingOut) {
			Settings.setLastOpen(getApplicationContext());
		}
	}

	/**
	 * Back handlers are last-in, first-out: each back press pops and runs only the most recently
	 * registered one.
	 */
	private Stack<OnBackListener> onBackListenerStack = new Stack<>();

	@Override
	public void onBackPressed()
	{
		if ( !onBackListenerStack.isEmpty() )
		{
			// Popping means a listener handles one back press and must register again to catch
			// another.
			onBackListenerStack.pop().onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[],
											@NonNull int[] grantResults )
	{
		// Only the first result is checked; a denial or an empty result array leaves the listener
		// uncalled.
		if ( grantResults.length > 0
			 && grantResults[0] == PackageManager.PERMISSION_GRANTED
			 && onRequestPermissionsResultListener != null )
		{
			onRequestPermissionsResultListener.onRequestPermissionsResult();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is caught so that destroying the screen does not crash when setup was
			// incomplete.
			unregisterReceiver(syncStatusReceiver);
		}
		catch(IllegalArgumentException e){

		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Billing purchase flows report back through this activity, so their results are forwarded
		// to the helper when one is set.
		if ( iabHelper != null ) {
			iabHelper.handleActivityResult( requestCode, resultCode, data );
		}
	}

	/**
	 * Switches the title between sign-out and sign-in, shows the account only when signed in, and
	 * allows the Wi-Fi-only option only while signed in.
	 */
	private void updateSyncLoginPreferencesItems(boolean loggedIn){
		Preference signInOut = findPreference("sync_login_out");

		signInOut.setTitle(loggedIn ? R.string.pref_sync_logout_title : R.string.pref_sync_login_title);
		signInOut.setSummary(loggedIn ? "Using " + Settings.getDriveAccount() : "");

		findPreference("sync_require_wifi").setEnabled(loggedIn);
	}

	private void updateBackupNowPreferenceItem(){
		// The item is looked up once and cached for later calls and for the receiver.
		if (backupNowPreference == null){
			backupNowPreference = findPreference("sync_now");
		}

		backupNowPreference.setOnPreferenceClickListener(onPreferenceClickListener);

		if (Settings.hasOnlineBackupAccountSet()){
			// Checks run in order, connection first and then battery, so the Wi-Fi wait message
			// wins when both conditions fail.
			if (!SyncAdapter.isConnectionAdequate(this)) {
				backupNowPreference.setTitle(R.string.pref_sync_waiting_for_wifi_title);
				backupNowPreference.setEnabled(false);
			} else if (!SyncAdapter.isBatteryWellCharged(this)){
				backupNowPreference.setTitle(R.string.pref_sync_waiting_for_charge_title);
				backupNowPreference.setEnabled(false);
			}
			else{
				backupNowPreference.setTitle(R.string.pref_sync_now_title);
				backupNowPreference.setEnabled(true);
			}
		}
		else{
			// Without an account the item stays enabled so that a click can open the setup screen.
			backupNowPreference.setTitle(R.string.pref_sync_now_title);
			backupNowPreference.setEnabled(true);
		}

		updateLastSynced();
	}

	private void updateLastSynced(){
		long lastSync = Settings.getLastSync();
		// A zero or negative last-sync time shows an empty summary; a positive one shows a
		// relative time such as "5 minutes ago".
		if (lastSync > 0){
			backupNowPreference.setSummary(getString(R.string.pref_sync_last_synced, DateUtils.getRelativeTimeSpanString(lastSync)));
		}
		else{
			backupNowPreference.setSummary("");
		}
	}

	/**
	 * Receives the sync status broadcasts registered in onCreate and redraws the backup-now item
	 * for each status.
	 */
	SyncStatusBroadcastReceiver syncStatusReceiver = new SyncStatusBroadcastReceiver() {
		@Override
		public void displayUpdate(int statusType, int statusTotal, int statusProgress) {
			// Looks the item up if it is still null; if the screen has no such item, the update is
			// ignored.
			if (backupNowPreference == null){
				backupNowPreference = findPreference("sync_now");
			}

			if (backupNowPreference != null) {
				// status types: 0 done, 1 uploading, 2 downloading, 5 syncing
				switch (statusType) {
					case 0: {
						updateBackupNowPreferenceItem();
						// Returns before the backup-limit refresh, because
						// updateBackupNowPreferenceItem restores the idle state.
						return;
					}
					case 1: {
						backupNowPreference.setEnabled(false);
						backupNowPreference.setTitle(getString(R.string.syncing));
						// Progress is zero-based, so statusProgress 2 of statusTotal 10 shows item
						// 3 of 10; statusTotal also picks the plural form.
						backupNowPreference.setSummary(getResources().getQuantityString(R.plurals.uploading_files, statusTotal, statusProgress + 1, statusTotal));
						break;
					}
					case 2: {
						backupNowPreference.setEnabled(false);
						backupNowPreference.setTitle(getString(R.string.syncing));
						backupNowPreference.setSummary(getResources().getQuantityString(R.plurals.downloading_files, statusTotal, statusProgress + 1, statusTotal));
						break;
					}
					case 5: {
						backupNowPreference.setEnabled(false);
						backupNowPreference.setTitle(getString(R.string.syncing));
						backupNowPreference.setSummary("");
						break;
					}
				}

				// Any non-zero status, including types the switch does not list, refreshes the
				// backed-up count.
				updateBackupLimitPreferenceItem();
			}
		}

	};

	@Override
	public void registerOnBackListener( OnBackListener onBackListener )
	{
		onBackListenerStack.add( onBackListener );
	}

	@Override
	public void removeOnBackClickListener( OnBackListener onBackListener )
	{
		// Removes the first matching entry wherever it sits in the stack, not only at the top.
		onBackListenerStack.remove( onBackListener );
	}

	@Override
	public void registerOnRequestPermissionsResultListener(
		OnRequestPermissionsResultListener onRequestPermissionsResultListener )
	{
		this.onRequestPermissionsResultListener = onRequestPermissionsResultListener;
	}
}
