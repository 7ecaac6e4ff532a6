/*
 * Wraps the app's default SharedPreferences in static getters and setters. It covers the password,
 * security question, sort and filter choices, vault location, full-screen mode, lock timeout and
 * full-scan marker. One shared preferences reference is filled lazily by loadPreferences. Methods
 * that take a Context load it themselves, while the rest assume an earlier call already did. Every
 * setter writes through an editor and commit, so the value is saved when it returns.
 */
package com.wellenor.vaultydev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.wellenor.help.WalkthroughActivity;
import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vaultypro.R;

@SuppressWarnings("unused")
public class Settings {
	
	/**
	 * Set once by loadPreferences and shared by every method; volatile so a reference assigned on
	 * one thread is seen by others. It stays null until the first load, so calling a Context-free
	 * method before any load throws NullPointerException.
	 */
	private static volatile SharedPreferences preferences;
	final static String IS_IN_GRID_VIEW = "is_in_grid_view";

	protected static final String tag = "Vaulty-Settings";
	
	/**
	 * Reads hide_bar, which defaults to true, and makes the window full screen or forced
	 * non-full-screen. Each branch adds one flag and clears the other, so this method never leaves
	 * both set.
	 */
	public static void applyScreenFullness(Activity context) {
		loadPreferences(context);
		
		// Honeycomb releases are left untouched
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return;
		}
		if (preferences.getBoolean("hide_bar", true)) {
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Empties the stored password and sets set_pass to true, so getAskForNewPassword reports that
	 * a new password should be requested. removePassword differs by setting that flag to false.
	 */
	static void clearPassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", "");
		editor.putBoolean("set_pass", true);
		editor.commit();
	}
	
	static boolean getAskForNewPassword() {
		return preferences.getBoolean("set_pass", true);
	}
	
	public static boolean getAskPassHidingItems( Context context ) {
		loadPreferences(context);
		
		return preferences.getBoolean("ask_pass_hiding_items", true);
	}
	
	public static boolean getDoFirstRunWizard() {
		return preferences.getBoolean("do_first_run_wizard", true);
	}
	
	public static int getFilter() {
		return preferences.getInt("filter", 0);
	}
	
	static boolean getHidePassword() {
		return preferences.getBoolean("hide_pass", true);
	}
	
	public static boolean getInGridView() {
		return preferences.getBoolean(IS_IN_GRID_VIEW, true);
	}
	
	/**
	 * An empty string, the default, is what the callers here and in SettingsActivity treat as no
	 * password set.
	 */
	public static String getPassword() {
		return preferences.getString("password", "");
	}
	
	public static String getSecurityAnswer() {
		return preferences.getString("security_answer", "");
	}
	
	public static String getSecurityQuestion() {
		return preferences.getString("security_question", "");
	}
	
	public static int getSort() {
		return preferences.getInt("sort", 0);
	}
	
	public static boolean getTimeout() {
		// True when last_open is more than five seconds old. Example: last_open 100,000 ms and now
		// 106,000 ms gives 100,000 < 101,000, so true; at 104,000 ms it is 100,000 < 99,000, so
		// false. A never-written last_open reads as 0 and so times out.
		return ( preferences.getLong("last_open", 0) < System.currentTimeMillis() - 5 * 1000 );		
	}
	
	/**
	 * Loads preferences first, so it can be called before anything else in this class.
	 */
	public static boolean getTimeout( Context context ) {
		loadPreferences(context);
		return getTimeout();
	}
	
	
	public static boolean getUseDefaultMediaPlayer() {
		return preferences.getBoolean("use_default_media_player", false);
	}
	
	public static String getVaultLocation() {
		return preferences.getString("location", Config.VaultLocation);
	}
	
	public static String getVaultLocation( Context context ) {
		loadPreferences(context);
		
		return getVaultLocation();
	}
	/**
	 * Returns true unless version_of_last_scan equals the installed versionCode. If the package
	 * lookup throws, result stays true and a scan is requested. Example: stored 0 after a reset
	 * and versionCode 12 gives true.
	 */
	public static boolean isFullScanNeeded( Context context ) {
		loadPreferences(context);
		
		boolean result = true;
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			if ( preferences.getInt("version_of_last_scan", 0) == pi.versionCode ) {
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Loads preference settings into preferences if it is not already loaded.
	 * @param aContext	The Context needed by the Android framework for various operations
	 */
	public static void loadPreferences( Context aContext ) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
	}
	
	/**
	 * Unlike clearPassword, it also marks set_pass false through setDoNotAskForNewPassword, in a
	 * second commit, so the user is not prompted for a new password.
	 */
	public static void removePassword() {
		SharedPreferences.Editor aEditor = preferences.edit();
		aEditor.putString("password", "");
		aEditor.commit();
		setDoNotAskForNewPassword();
	}

	public static void removeSecurityQuestion() {
		SharedPreferences.Editor aEditor = preferences.edit();
		aEditor.putString("security_question", "");
		aEditor.putString("security_answer", "");
		aEditor.commit();
	}
	
	/**
	 * Writing 0 makes the next isFullScanNeeded return true for any nonzero versionCode.
	 */
	public static void resetFullScanCompletionStatus() {
		SharedPreferences.Editor aEditor = preferences.edit();
		aEditor.putInt("version_of_last_scan", 0);
		aEditor.commit();
	}

	static void setAskForNewPassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("set_pass", true);
		editor.commit();
	}
	
	public static void setDoFirstRunWizard( boolean runNextTime )
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("do_first_run_wizard", runNextTime);
		editor.commit();
	}

	public static void setDoNotAskForNewPassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("set_pass", false);
		editor.commit();
	}
	
	public static void setFilter( int filter ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("filter", filter);
		editor.commit();
	}
	
	/**
	 * Records the current versionCode, so isFullScanNeeded returns false until the app version
	 * changes or the marker is reset. If the lookup throws, nothing is written. Unlike
	 * isFullScanNeeded, it does not load preferences itself.
	 */
	public static void setFullScanCompleted( Context context ) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("version_of_last_scan", pi.versionCode);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public static void setInGridMode( boolean gridViewMode ) {
		preferences.edit().putBoolean(IS_IN_GRID_VIEW, gridViewMode).commit();
	}
	
	public static void setPassword(String password) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", password);
		editor.commit();
	}

	/**
	 * Opens WalkthroughActivity with the CHANGE_PASSWORD extra; the new password is written there,
	 * not here.
	 */
	public static void setPasswordDialog(final Context c) {
		LogMethods.logMethod(tag);
		
		Intent changePassword = new Intent( c, WalkthroughActivity.class );
		changePassword.putExtra(WalkthroughActivity.CHANGE_PASSWORD, true);
		c.startActivity(changePassword);
	}

	public static void setSecurityQuestion(final Context context) {
		String securityAnswer = Settings.getSecurityAnswer();
		// Offers the prompt only when a password is stored but no security answer is.
		if ( securityAnswer.equals("") && !Settings.getPassword().equals("") ) {
			AlertDialog aDialog;
			AlertDialog.Builder builder = new AlertDialog.Builder ( context )
		    .setTitle( context.getString(R.string.walkthrough_set_security_question) )
		    .setMessage( context.getString(R.string.would_you_like_to_set_security_q) )
		    .setCancelable( true )
		    .setPositiveButton( context.getString(R.string.walkthrough_set_question),
	    		new DialogInterface.OnClickListener() {
	               	public void onClick(DialogInterface dialog, int id) {
	               		LogMethods.logMethod(tag);
	               		
	               		setSecurityQuestionDialog(context);
	               		AnalyticsHelper.trackButton( "Set security question, Set question", "press" );
	               	}
	           	}
	       	)
	       	.setNegativeButton( context.getString(R.string.later),
	       		new DialogInterface.OnClickListener () {
	       			public void onClick(DialogInterface dialog, int id) {
	       				LogMethods.logMethod(tag);
	       			
	       				dialog.cancel();
	       				AnalyticsHelper.trackButton( "Set security question, Later", "press" );
	       			}
	       		}
	       	);
			
			aDialog = builder.create();
			// Any exception from show is caught and dropped, so a failed display leaves no dialog
			// and reports no error.
			try {
				aDialog.show();
			} catch ( Exception e ) {}
		}
	}
	
	public static void setSecurityQuestion( String securityQuestion, String securityAnswer ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("security_question", securityQuestion);
		editor.putString("security_answer", securityAnswer);
		editor.commit();
	}

	public static void setSecurityQuestionDialog(final Context c) {
		LogMethods.logMethod(tag);
		
		Intent changePassword = new Intent( c, WalkthroughActivity.class );
		changePassword.putExtra(WalkthroughActivity.CHANGE_SECURITY_QUESTION, true);
		c.startActivity(changePassword);
	}
	
	public static void setSort( int sortBy ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("sort", sortBy);
		editor.commit();
	}
	
	/**
	 * Stamps last_open with the current wall-clock time; getTimeout measures its five-second
	 * window from this value.
	 */
	public static void setTimeout() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("last_open", System.currentTimeMillis());
		editor.commit();
	}
	
	public static void setTimeout( Context context ) {
		loadPreferences(context);
		setTimeout();
	}
	
	public static void setUseDefaultMediaPlayer( boolean useIt ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("use_default_media_player", useIt);
		editor.commit();
	}
	
	public static void setVaultLocation( String aPath ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("location", aPath);
		editor.commit();
	}
}
