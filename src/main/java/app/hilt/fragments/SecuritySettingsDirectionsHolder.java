/*
 * Holds one shared directions companion instance, built once at class load with a null argument.
 */
package app.hilt.fragments;

import com.brivinor.settings.SecuritySettingsFragmentDirections$Companion;

public abstract class SecuritySettingsDirectionsHolder {
	public static final SecuritySettingsFragmentDirections$Companion directions = new SecuritySettingsFragmentDirections$Companion(null);
}
