package com.wellenor.vault.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.wellenor.vault.mediahandlers.ListWorker;
import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.Exceptions;
import com.wellenor.vaultypro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains Google Analytics helper functions and methods.
 * 
 * This should be the only thing touching the external Google Analytics class.
 * 
 * Remove external class, and this class to remove analytics from application
 */
@SuppressWarnings("unused")
public class AnalyticsHelper {
	/**
	 * Shared tracker, fetched on demand by isSetUp or setup. Nothing is sent until context is also
	 * non-null.
	 */
	private static GoogleAnalyticsTracker tracker;
	static Context context;
	private static final String tag = "Vaulty-AnalyticsTrackerHelper";
	/**
	 * Ensures firstRunDispatch sends the device, app-count and version custom vars plus the
	 * startup event only once per process.
	 */
	private static boolean firstDispatchRan = false;
	/**
	 * Title of the last logged page view, used as the category for button events. It starts empty
	 * so the first trackPageView always logs.
	 */
	private static String currentPage = "";
	
	/**
	 *  try and dispatch manually 
	 */
	public static void dispatch() {
		LogMethods.logMethod(tag);
		// When OPERATING_MODE is 1 nothing is sent. isSetUp also fetches the tracker if it is
		// missing.
		if(isSetUp() && Config.OPERATING_MODE != 1) {
			tracker.dispatch();
		}
	}
	
	/**
	 * Returns true only when this call did the first-run setup, which starts the tracker itself.
	 * The caller then skips its own start.
	 */
	private static boolean firstRunDispatch() {
		if(!firstDispatchRan && isSetUp() && Config.OPERATING_MODE != 1) {
			new Thread(new Runnable() {
				public void run() {
					List<ApplicationInfo> installedAppList = context.getPackageManager().getInstalledApplications(
							PackageManager.GET_UNINSTALLED_PACKAGES);
					List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
					for(ApplicationInfo appInfo : installedAppList) {
						// An entry that throws is skipped rather than aborting the count.
						try {
							if(appInfo.packageName.startsWith("com.zaldavio.")
									|| appInfo.packageName.startsWith("com.wellenor.")) {
								appList.add(appInfo);
							}
						} catch (Exception e) {
							//nothing here, just protecting for the unknown
						}		
					}
					
					// Custom vars 1 to 3 are set before start and the startup event, so that event
					// carries them.
					if(isSetUp()) {
						// For example, manufacturer "acme" and model "X1" give "acme_X1".
						// String.valueOf turns a null manufacturer into "null".
						tracker.setCustomVar(1,"Device", new StringBuilder(String.valueOf(Build.MANUFACTURER)).append("_").append(Build.MODEL).toString(),1);
						tracker.setCustomVar(2, "Number of ZaldaVio apps", Integer.toString(appList.size()), 1);
						tracker.setCustomVar(3, "Vaulty Version", context.getString(R.string.version_name), 1);
						tracker.start(Config.GOOGLE_ANALYTICS_ACCOUNT, 1, context);
						trackEvent("vaulty", "startup", "", 0);
					} else {
						firstDispatchRan = false;
					}
					
				}
			}).start();
			firstDispatchRan = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Tracker has been initialized and it ready to go.
	 * 
	 * @return
	 */
	public static boolean isSetUp() {
		// The tracker counts as ready only once context is set, which happens in setup,
		// trackPageView or setContentViewAndTrack.
		if(tracker == null) {
			tracker = GoogleAnalyticsTracker.getInstance();
		}
		return(context != null && tracker != null);
	}
	
	/**
	 * Use this to set content view and start tracking at the same time.
	 * If changing ProgressDialog, or other similar item, use regular setContentView
	 * boolean returned tells you if new pageview was logged
	 * pageTitle is used to set the current page for tracking button presses
	 * @param resid
	 * @param pageTitle
	 * @param currentActivity
	 */
	public static boolean setContentViewAndTrack(int resid,String pageTitle, Activity currentActivity) {
		// setup runs before the view is inflated. Only one OutOfMemoryError is retried after
		// clearing thumbnails; a second one propagates.
		setup(currentActivity.getApplicationContext());
		try {
			currentActivity.setContentView(resid);
		} catch (OutOfMemoryError e) {
			Exceptions.clearThumbnails();
			currentActivity.setContentView(resid);
		}
		
		// context is still recorded when OPERATING_MODE is 1, so isSetUp can report ready later.
		if(Config.OPERATING_MODE != 1) {
			setStateInfo(currentActivity);
		} else {
			context = currentActivity.getApplicationContext();
		}
		return AnalyticsHelper.trackPageView(pageTitle, currentActivity);
	}
	
	/**
	 * Use this to set content view and start tracking at the same time.
	 * If changing ProgressDialog, or other similar item, use regular setContentView
	 * boolean returned tells you if new pageview was logged
	 * pageTitle is used to set the current page for tracking button presses
	 * @param view
	 * @param pageTitle
	 * @param currentActivity
	 */
	public static boolean setContentViewAndTrack(View view, String pageTitle, Activity currentActivity) {
		setup(currentActivity.getApplicationContext());
		currentActivity.setContentView(view);
		if(Config.OPERATING_MODE != 1) {
			setStateInfo(currentActivity);
		} else {
			context = currentActivity.getApplicationContext();
		}
		return AnalyticsHelper.trackPageView(pageTitle, currentActivity);
	}
	
	private static void setCustomVar(int index, String name, String value, int scope) {
		if(isSetUp() && Config.OPERATING_MODE != 1) {
			tracker.setCustomVar(index, name, value, scope);
		}
	}
	
	/**
	 * Slot 1 always gets the orientation. Slots 2 to 5 are filled only for counts ListWorker
	 * reports; a missing key or null value leaves that slot unchanged. Slots 1 to 3 reuse the
	 * numbers set in firstRunDispatch, but with scope 3.
	 */
	static void setStateInfo(Activity currentActivity) {
		if(Config.OPERATING_MODE != 1) {
			setCustomVar(1, "orientation", (currentActivity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait", 3);
			HashMap<String, Integer> listSizes = ListWorker.getSizes();
			if(listSizes != null) {
				if(ListWorker.getSizes().containsKey("vaulted")) {
					Integer intBuffer = listSizes.get("vaulted");
					if(intBuffer != null) setCustomVar(2, "vaulted_files", intBuffer.toString(), 3);
					intBuffer = listSizes.get("vaulted_avg_file_size");
					if(intBuffer != null) setCustomVar(3, "vaulted_files_avg_file_size", 
							intBuffer.toString(), 3);
				}
				if(listSizes.containsKey("visible")) {
					Integer intBuffer = listSizes.get("visible");
					if(intBuffer != null) setCustomVar(4, "visible_files", intBuffer.toString(), 3);
					intBuffer = listSizes.get("visible_avg_file_size");
					if(intBuffer != null) setCustomVar(5, "visible_files_avg_file_size", 
							intBuffer.toString(), 3);
				}
			}
		}
	}
	
	/**
	 * Stores the account id from resources on every call, even when OPERATING_MODE is 1. context
	 * is assigned here only when the tracker already existed.
	 */
	private static void setup(Context c) {
		Config.GOOGLE_ANALYTICS_ACCOUNT = c.getResources().getString(R.string.ga_account);
		if(Config.OPERATING_MODE != 1) {
			if(tracker == null) {
	        	tracker = GoogleAnalyticsTracker.getInstance();
	        	tracker.setDryRun(false);
	        	tracker.setDebug(false);
	        	
	        } else {
	        	context = c.getApplicationContext();
	        }
			// Skips start when firstRunDispatch has just started the tracker itself.
			if(isSetUp() && !firstRunDispatch()) {
				tracker.start(Config.GOOGLE_ANALYTICS_ACCOUNT, 1, c);
			}
		}
	}
	
	/**
	 * Track button press. This will set up the tracker if it doesn't exist yet (crazy slow, start in background first).
	 * 
	 * @param c
	 * @param name
	 * @param action
	 */
	public static void trackButton(Context c, String name, String action) {
		LogMethods.logMethod(tag);
		setup(c.getApplicationContext());
		AnalyticsHelper.trackButton(name, action);
	}
	public static void trackButton(Context c, String name, String action, int value) {
		LogMethods.logMethod(tag);
		setup(c.getApplicationContext());
		trackButton(name, action, value);
	}
	
	/**
	 * Track button press.
	 * 
	 * @param name
	 * @param action
	 */
	public static void trackButton(String name, String action) {
		LogMethods.logMethod(tag);
		if(Config.OPERATING_MODE != 1) {
			// The category is the last tracked page title, so events before any page view get an
			// empty category.
			trackEvent(currentPage, action, name, 0);
		}
	}
	
	public static void trackButton(String name, String action, int value) {
		LogMethods.logMethod(tag);
		if(Config.OPERATING_MODE != 1) {
			trackEvent(currentPage, action, name, value);
		}
	}
	
	/**
	 * Track specific event.
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void trackEvent(String category, String action, String label, int value) {
		LogMethods.logMethod(tag);
		if(Config.OPERATING_MODE != 1 && isSetUp()){
			try {
				tracker.trackEvent(category, action, label, value);
			} catch (NullPointerException e) {
				Log.v("Vaulty-AnalyticsTrackerHelpererror", "trackEvent failed", e);
			}
		}
	}
	
	/**
	 * Action strings for trackButton; each becomes the event action.
	 */
	public class Actions {
		public static final String PRESS = "press";
		public static final String LONG_PRESS = "long_press";
		public static final String DOUBLE_TAP = "double_tap";
		public static final String ONE_FINGER_ZOOM = "one_finger_zoom";
		public static final String TWO_FINGER_ZOOM = "two_finger_zoom";
		public static final String SLIDE = "slide";
		public static final String KEY_PRESS = "key_press";
	}
	
	/**
	 * Track the page view. Returns true if a page view was logged.
	 * @param pageTitle text to display in analytics
	 * @return
	 */
	public static final boolean trackPageView(String pageTitle, Activity a) {
		LogMethods.logMethod(tag);
		boolean out = false;
		if(Config.OPERATING_MODE != 1) {
			context = a.getApplicationContext();
			// Logs only when the title changes, so repeating the same page returns false. While
			// currentPage is empty, every call logs, including repeated empty titles.
			if(currentPage.equals("") || !currentPage.equals(pageTitle)) {
				currentPage = pageTitle;
				// setup and setStateInfo run first so the page view carries the current custom
				// vars.
				setup(a.getApplicationContext());
				setStateInfo(a);
				if(isSetUp()) {
					tracker.trackPageView(pageTitle);
				}
				out = true;
			}
		} else {
			context = a.getApplicationContext();
		}
		return out;
	}
	
	private AnalyticsHelper() {
		LogMethods.logMethod(tag);
		if(Config.OPERATING_MODE != 1) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.setDryRun(false);
		tracker.setDebug(false);
	} 
	}
	
	private AnalyticsHelper setCustomVar(int slot, String name, String value) {
		if(isSetUp() && Config.OPERATING_MODE != 1) {
			tracker.setCustomVar(slot, name, value);
		}
		return this;
	}
}
