/*
 * Keeps a single static directions companion instance, created when the class loads.
 */
package app.hilt.fragments;

import com.brivinor.settings.SettingsFragmentDirections$Companion;

public abstract class SettingsDirectionsHolder {
	public static final SettingsFragmentDirections$Companion directions = new SettingsFragmentDirections$Companion(null);
}
