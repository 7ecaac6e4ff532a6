package com.brivinor.help;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public class HelpServiceHelper {
	/**
	 * Map of custom data for tracking problems, keyed case-insensitively.
	 * This should be used for debugging information.
	 */
	public static final SortedMap<String, String> customData = 
			new TreeMap<String, String>(
					new Comparator<String>() {
						@Override
						public int compare(String lhs, String rhs) {
							// Keys differing only in case share one entry, e.g. "Version" then
							// "version" leaves a single entry holding the later value.
							return lhs.compareToIgnoreCase(rhs);
						}
					}) {
			
		@Override
		public String put(String key, String value) {
			// Writes lock on the map itself, so concurrent readers should also synchronize on
			// customData.
			synchronized (customData) {
				return super.put(key, value);
			}
		}
	};
	
	public static String eventLog = "";
	
	
	private static class GetAdIdAsyncTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {

		
		@Override
		protected AdvertisingIdClient.Info doInBackground(Context... params) {
			// Returns null when Play Services is missing or the lookup fails. Only the repairable
			// case prints a trace.
			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
				return info;
			} catch (GooglePlayServicesNotAvailableException e) {
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(AdvertisingIdClient.Info info) {
		}

	}

	/**
	 * Start the help center
	 * @param context
	 */
	public static void showHelpCenter(Context context) {
		context.startActivity(new Intent(context, HelpActivity.class));
	}
	
	public static void recordEvent(String event) {
		// Appends one line per event: a local time to the minute, a space, the event text, then a
		// newline.
		eventLog += DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()) + " " + event + "\n";
	}

	
	/**
	 * Add a key and value to the data for the customer support.
	 * @param key
	 * @param value
	 */
	public static void addCustomData(String key, String value) {
		customData.put(key, value);
	}
	
	/**
	 * Currently does nothing.
	 * @param context
	 */
	public static void setUp(Context context) {
	}
}
