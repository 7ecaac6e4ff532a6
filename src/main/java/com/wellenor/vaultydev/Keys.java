package com.wellenor.vaultydev;

/**
 * Utility class to group all the keys together for the project
 * 
 */
public final class Keys {

	/**
	 * Public key kept as Base64 text for use across the project.
	 */
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

}
