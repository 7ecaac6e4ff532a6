/*
 * Plain holder for one check's server-side version details and the installed app's details, where
 * -1 marks an unknown version number.
 */
package com.zaldavio.versionchecklibrary;

public class VersionInfo{

	public VersionInfo(){
	}

	int newVersionNumber = -1;
	String newVersionName = "";
	String newInThisVersion = "";
	int currentVersionNumber = -1;
	String currentVersionName = "";
	String appName = "";
	String packageName = "";
	
	public String url = "market://details?id=";
}
