/*
 * Background check for a newer release of the running app, shown as an update dialog. The
 * constructor records the installed version, package and label, then starts the task immediately
 * if the INTERNET permission is granted. doInBackground fetches each given path over HTTP, parses
 * the JSON, and keeps a result only when the package matches and the server version is higher.
 * onPostExecute then shows a non-cancelable dialog. debug and forceUpdate are static, so the most
 * recently constructed checker sets them for all instances.
 */
package com.zaldavio.versionchecklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/*
 * Fetches a version JSON object such as
 * {"version":2,"name":"...","package":"...","url":"...","new":"..."}
 * and shows an update dialog when its version is higher than the installed one.
 * */

public class VersionChecker extends AsyncTask<String, String, VersionInfo> {
	private final Context context;
	private static final String tag = "VersionChecker";
	private final VersionInfo versionInfo = new VersionInfo();
	static boolean debug = false;
	private static volatile boolean forceUpdate;
	
	/**
	 * Reads the stream line by line, appending a newline after each line, and always closes the
	 * stream. On a read error it returns whatever was read before the failure.
	 */
	private static String convertStreamToString(InputStream is){
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while((line = reader.readLine()) != null){
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally{
	        try{is.close();} catch (IOException e) {e.printStackTrace();}
	    }
	    return sb.toString();
	}

	private static VersionInfo getInfoFromJSON(String jString){
		VersionInfo toReturn = new VersionInfo();
		try {
			JSONObject jo = new JSONObject(jString);
			toReturn.newVersionNumber = jo.getInt("version"); 
			if (debug) Log.i(tag, "Version Number: " + toReturn.newVersionNumber);
			toReturn.newVersionName = jo.getString("name");
			if (debug) Log.i(tag, "Version Name: " + toReturn.newVersionName);
			toReturn.newInThisVersion = jo.getString("new");
			if (debug) Log.i(tag, "New In This Version: " + toReturn.newInThisVersion);
			toReturn.packageName = jo.getString("package");
			if (debug) Log.i(tag, "New Version Package Name: " + toReturn.packageName);
			try{
				toReturn.url = jo.getString("url");
				if (debug) Log.i(tag, "New Version Download url: " + toReturn.url);
			}catch (Exception e){ // Just construct a Google Play url from the package name
				toReturn.url += toReturn.packageName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Uses a 10-second connection timeout. Any failure is logged and yields an empty string, which
	 * doInBackground treats as no answer from the server.
	 */
	private static String getJString(String path){
		String responseString = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpGet request = new HttpGet();
			request.setURI(new URI(path));
			HttpResponse response = client.execute(request);
			responseString = convertStreamToString(response.getEntity().getContent());			
		}catch (Exception e){
			Log.e("VersionCheckLibrary", "Error getting string from server", e);
		}
		return responseString;
	}
	
	/**
	 * The dialog cannot be dismissed without a button. Update opens vi.url with ACTION_VIEW. With
	 * forceUpdate, both buttons finish the context, which must then be an Activity for the cast to
	 * succeed.
	 */
	private static void showDialog(final Context context, final VersionInfo vi){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("New version available");
    	String message = "You're using version ";
    	message += vi.currentVersionName;
    	message += " of ";
    	message += vi.appName;
    	message += ".\nVersion ";
    	message += vi.newVersionName;
    	message += " is available.\nHere is some of what's new in the latest version:\n";
    	message += vi.newInThisVersion;
    	message += "\nWould you like to update for free now?";
    	builder.setMessage(message); 
    	builder.setCancelable(false);
    	builder.setPositiveButton("Update", new DialogInterface.OnClickListener(){    		
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vi.url)));
				if (forceUpdate){
					((Activity) context).finish();
				}
			}    		
    	});
    	builder.setNegativeButton(forceUpdate?"Quit":"Later", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if (forceUpdate){
					((Activity) context).finish();
				}
			}    		
    	});
    	builder.show();
	}
	
	/** 
	 * @param context required to get running package info
	 * @param versionJSONFilePath the online path to the version JSON object
	 * @param debug whether or not you want to log to logcat debug messages
	 * @param forceUpdate whether or not to finish the current activity once the user answers the update dialog
	 * 
	 * */
	public VersionChecker(Context context, String versionJSONFilePath, boolean debug, boolean forceUpdate){
		this.context = context;
		VersionChecker.forceUpdate = forceUpdate;
		VersionChecker.debug = debug;
		startCheck(context, versionJSONFilePath);
	}

	@Override
	protected VersionInfo doInBackground(String... params) {
		VersionInfo v = null;
		for (String version: params){
			String jString = getJString(version);
			if (!jString.equals("")){
				if (debug) Log.i(tag, "Server returned:\n"+jString);
				if (debug) Log.i(tag, "Running Package is " + versionInfo.packageName);
				VersionInfo vi = getInfoFromJSON(jString);
				if (vi.packageName.equalsIgnoreCase(versionInfo.packageName)){
					vi.currentVersionName = versionInfo.currentVersionName;
					vi.currentVersionNumber = versionInfo.currentVersionNumber;
					vi.appName = versionInfo.appName;
					if ((versionInfo.currentVersionNumber != -1) && (vi.newVersionNumber > versionInfo.currentVersionNumber)){
						v = vi; 
					}
				}
			}else{
				if (debug) Log.e(tag, "Server returned an empty string.");
			}
		}return v;
	}
	
	@Override
	protected void onPostExecute(VersionInfo vi){
		if (vi != null) showDialog(context, vi); 
	}
	
	/**
	 * Without the INTERNET permission, the task never runs and nothing is shown. A path ending in
	 * "/" gets the package name appended, so "base/" becomes "base/com.example.app". The package
	 * name stays empty if the package lookup failed.
	 */
	private void startCheck(Context context, String versionJSONFilePath){
		int result = context.getPackageManager().checkPermission("android.permission.INTERNET", context.getPackageName());
		if (PackageManager.PERMISSION_DENIED == result){
	    	if (debug) Log.e(tag, "Internet permission is required to use this library.\nAdd:\n<uses-permission android:name=\"android.permission.INTERNET\" />\nto your AndroidManifest.xml file inside the manifest tag.");
	    }else{
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        versionInfo.currentVersionNumber = pi.versionCode;
		        versionInfo.currentVersionName = pi.versionName;
				versionInfo.appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString(); 
				versionInfo.packageName = pi.applicationInfo.packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}		
			if (versionJSONFilePath.endsWith("/")){
				execute(versionJSONFilePath + versionInfo.packageName);
			}else{
				execute(versionJSONFilePath);
			}
	    }
	}
	
}
