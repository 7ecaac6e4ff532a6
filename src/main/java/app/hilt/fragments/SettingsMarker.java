/*
 * Empty marker interface; implementing it adds no methods or state.
 */
package app.hilt.fragments;

public interface SettingsMarker {
}
