/*
 * Turns the app's door activities on and off through PackageManager and reports which door is
 * active. applyDoorState reads the login type from the settings to choose between the Stocks and
 * Calculator doors. It enables the chosen door through setComponentEnabled, disables the other and
 * records the choice as an analytics user property. isComponentEnabled reads back the same
 * component state. showDoorDialog picks its icon and text with the same login-type test.
 */
package app.doors

import android.content.ComponentName
import android.content.Context
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment as z_2
import androidx.lifecycle.h_2
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import app.hilt.fragments.SettingsDialogClickListener
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import com.brivinor.login.LoginActivity
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import java.util.ArrayList

/**
 * Manages the enabling/disabling of stealth door activities
 */
class DoorComponentManager(
    context: Context,
    settings: VaultLocation,
    analytics: EventDispatcher
) : DoorManager {

    private val context = context
    private val settings = settings
    private val analytics = analytics

    /**
     * The settings are cast to AppSettings, so constructing this with any other VaultLocation
     * implementation throws ClassCastException here.
     */
    init {
        (settings as AppSettings).listeners.add(h_2(6, this))
    }

    /**
     * An explicit runtime setting wins: ENABLED gives true and DISABLED gives false. Any other
     * state, such as the default, falls through to the manifest lookup below. A class not found
     * there, or a NameNotFoundException, yields false.
     */
    override fun isComponentEnabled(cls: Class<*>): Boolean {
        val pm = context.packageManager
        val packageName = context.packageName

        when (pm.getComponentEnabledSetting(ComponentName(context, cls))) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> return true
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> return false
        }

        // For any other state, check the manifest
        try {
            val flags = (PackageManager.GET_ACTIVITIES or PackageManager.GET_RECEIVERS or
                        PackageManager.GET_SERVICES or PackageManager.GET_PROVIDERS or
                        PackageManager.GET_DISABLED_COMPONENTS)
            // GET_DISABLED_COMPONENTS keeps components that are disabled in the manifest in the
            // returned arrays, so their flag can be read instead of the class silently going
            // missing.
            val packageInfo = pm.getPackageInfo(packageName, flags)
            val components = ArrayList<ComponentInfo>()

            packageInfo.activities?.let { components.addAll(it) }
            packageInfo.services?.let { components.addAll(it) }
            packageInfo.providers?.let { components.addAll(it) }

            val className = cls.name
            for (component in components) {
                if (component.name == className) {
                    // The first component whose fully qualified name equals the class name decides
                    // the result.
                    return component.isEnabled
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Fallthrough default disabled
        }

        return false
    }

    override fun setComponentEnabled(cls: Class<*>, enabled: Boolean) {
        val pm = context.packageManager
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pm.setComponentEnabledSetting(
            ComponentName(context, cls),
            state,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Example: when the login type is 524289 and enabled is false, both doors are disabled and
     * LoginActivity is enabled. The DoorType property is first set to "Stocks" and then
     * overwritten with "Vaulty". When enabled is true, LoginActivity is left unchanged.
     */
    override fun applyDoorState(enabled: Boolean) {
        if ((settings as AppSettings).loginType == 524289) {
            // Stocks door takes the requested state, Calculator door is disabled
            setComponentEnabled(StocksDoorActivity::class.java, enabled)
            setComponentEnabled(CalculatorDoorActivity::class.java, false)
            (analytics as AnalyticsEvents).setUserProperty("DoorType", "Stocks")
        } else {
            // Calculator door takes the requested state, Stocks door is disabled
            setComponentEnabled(CalculatorDoorActivity::class.java, enabled)
            setComponentEnabled(StocksDoorActivity::class.java, false)
            (analytics as AnalyticsEvents).setUserProperty("DoorType", "Calculator")
        }

        // This runs after the door branch, so its property value replaces the one just set.
        if (!enabled) {
            // If stealth door is disabled, ensure login activity remains enabled
            setComponentEnabled(LoginActivity::class.java, true)
            (analytics as AnalyticsEvents).setUserProperty("DoorType", "Vaulty")
        }
    }

    /**
     * Uses the same login-type test as applyDoorState to choose the icon, title and message. The
     * negative button has no listener and only dismisses the dialog.
     */
    override fun showDoorDialog(fragment: z_2) {
        val builder = AlertDialogBuilder(fragment.U())
        if ((settings as AppSettings).loginType == 524289) {
            builder.params.iconId = R.drawable.door_stock_dialog
            builder.setTitle(R.string.need_to_open_vault_with_stocks_app_title)
            builder.setMessage(R.string.need_to_open_vault_with_stocks_app_desc)
        } else {
            builder.params.iconId = R.drawable.door_calc_dialog
            builder.setTitle(R.string.need_to_open_vault_with_calc_app_title)
            builder.setMessage(R.string.need_to_open_vault_with_calc_app_desc)
        }
        builder.setPositiveButton(R.string.confirm, SettingsDialogClickListener(3, this, fragment))
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }
}

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
private fun z_2.U() = requireContext()

/**
 * The dialog parameters that the code sets one by one; each value goes straight to the builder.
 */
private class DialogParams(private val builder: AlertDialogBuilder) {
    // The setter forwards each assigned icon to the builder at once.
    var iconId: Int = 0
        set(value) {
            field = value
            builder.setIcon(value)
        }
}

/**
 * Each access builds a fresh DialogParams, so only the builder side effect of a set lasts. Reading
 * iconId always gives 0.
 */
private val AlertDialogBuilder.params: DialogParams
    get() = DialogParams(this)
