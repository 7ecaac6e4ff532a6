package com.brivinor.doors;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brivinor.login.LoginActivity;
import com.brivinor.settings.model.Settings;

/**
 * Utility class for managing set up connected to the doors click interface
 */
public class DoorsManager {
    /**
     * Helper for enabling/disabling the calculator door and disabling the default launcher
     */
    public static void setEnableCalculatorDoorDisableDefaultLauncher(Context context, boolean enable) {
        // The stored flag is written before the components are switched, so it reflects the
        // requested state even if a component call below throws.
        Settings.setEnableCalculatorDoor(enable);

        // The two activities are toggled as a pair: after this call exactly one of
        // CalculatorDoorActivity and LoginActivity is enabled.
        setActivityEnabled(context, CalculatorDoorActivity.class, enable);
        setActivityEnabled(context, LoginActivity.class, !enable);
    }

    /**
     * Set given activity's enabled or disabled
     */
    private static void setActivityEnabled(Context context, Class<? extends Activity> activity, boolean enable) {
        PackageManager pm = context.getPackageManager();
        int setting;
        if (enable) {
            setting = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            setting = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        ComponentName componentName = new ComponentName(context, activity);
        // DONT_KILL_APP applies the new component state without stopping the running app process.
        pm.setComponentEnabledSetting(componentName, setting, PackageManager.DONT_KILL_APP);
    }
}
