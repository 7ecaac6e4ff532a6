/*
 * Exposes the SettingsDirections companion statically and forwards its manage subscription action,
 * returning the NavDirections unchanged.
 */
package com.brivinor.lightspeed;

public abstract class SettingsDirectionsHolder {
    public static final SettingsDirections.Companion settingsDirections = SettingsDirections.Companion;

    public static androidx.navigation.NavDirections actionGlobalManageSubscriptionFragment() {
        return settingsDirections.actionGlobalManageSubscriptionFragment();
    }
}
