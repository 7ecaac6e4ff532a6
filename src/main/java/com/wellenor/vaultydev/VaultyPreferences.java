/*
 * Collects preference key names as string constants. Settings and SettingsActivity write many of
 * the same strings as literals, so renaming a key means changing both the constant and those
 * literals, or stored values stop being found.
 */
package com.wellenor.vaultydev;

public class VaultyPreferences {
	public static final String ASK_PASS_HIDING_ITEMS = "ask_pass_hiding_items";
	public static final String CHANGE_QUESTION = "change_question";
	public static final String CLEAR_CACHE = "clear_cache";
	public static final String DO_FIRST_RUN_WIZARD = "do_first_run_wizard";
	public static final String FACEBOOK = "facebook";
	public static final String FILTER = "filter";
	public static final String FIRST_OPEN = "first_open";
	public static final String GOOGLE_PLUS = "google_plus";
	public static final String HIDE_BAR = "hide_bar";
	public static final String HIDE_PASS = "hide_pass";
	/**
	 * Holds the System.currentTimeMillis stamp that Settings.setTimeout writes and getTimeout
	 * compares against.
	 */
	public static final String LAST_OPEN = "last_open";
	public static final String LOVE_DIALOG = "love_dialog";
	public static final String MORE_APPS = "more_apps";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_REMOVED = "password_removed";
	public static final String PASS_ADD = "pass_add";
	public static final String REMOVE_PASS = "remove_pass";
	public static final String SCAN = "scan";
	public static final String SECURITY_ANSWER = "security_answer";
	public static final String SECURITY_QUESTION = "security_question";
	/**
	 * The same string is the clickable item key in SettingsActivity and the boolean flag Settings
	 * uses to ask for a new password.
	 */
	public static final String SET_PASS = "set_pass";
	public static final String SHARE_APP = "share_app";
	public static final String SORT = "sort";
	public static final String TUTORIAL = "tutorial";
	public static final String TWITTER = "twitter";
	public static final String UPGRADE = "upgrade";
	public static final String UPGRADE_DIRS = "upgrade_dirs";
	public static final String USE_DEFAULT_MEDIA_PLAYER = "use_default_media_player";
	/**
	 * Holds the versionCode of the last completed full scan, or 0 after a reset.
	 */
	public static final String VERSION_OF_LAST_SCAN = "version_of_last_scan";
	public static final String VISIT_SITE = "visit_site";
}
