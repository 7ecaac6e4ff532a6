package com.brivinor.settings.security

import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.doors.CalculatorDoorActivity
import com.brivinor.doors.StocksDoorActivity
import com.brivinor.lightspeed.R
import com.brivinor.login.LoginActivity
import com.brivinor.main.MainActivity
import com.brivinor.settings.SecuritySettingsFragment
import com.brivinor.settings.password.PasswordRecoveryFragment
import com.brivinor.settings.password.PinSetFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The security screen of a vault that is locked by a PIN. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The vault that the unlock started, with Settings > Security opened from its drawer. */
    private fun openSecurity(unlocked: android.content.Intent): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, unlocked).setup().get()
        idle()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idle()
        (shown(main) as PreferenceFragmentCompat).findPreference<Preference>("security")!!.performClick()
        idle()
        return main
    }

    private fun <T : View> View.all(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } }.orEmpty())

    private fun login(pin: String): LoginActivity {
        val login = AppHost.launch() as LoginActivity
        val form = login.findViewById<ViewGroup>(R.id.fragmentView)
        form.all(EditText::class.java).first().setText(pin)
        form.all(Button::class.java).first().performClick()
        idle()
        return login
    }

    private fun shown(activity: FragmentActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** Unlocks with the PIN and opens Settings, then Security, from the vault's drawer. */
    private fun openSecurity(pin: String): FragmentActivity {
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("do_first_run_wizard", false)
        settings.saveInt(524290, "login_type")
        settings.password = pin
        val login = login(pin)
        val main = openSecurity(shadowOf(login).nextStartedActivity)
        assertTrue(shown(main) is SecuritySettingsFragment)
        return main
    }

    private fun typeOnKeypad(activity: FragmentActivity, pin: String) {
        val keys = activity.findViewById<View>(R.id.pin_view).all(Button::class.java)
        for (digit in pin) keys.first { it.text == digit.toString() }.performClick()
        activity.findViewById<Button>(R.id.pin_view_enter).performClick()
        idle()
    }

    @Test
    fun aNewPinSetFromSecurityReplacesTheOldAtTheLogin() {
        val main = openSecurity("1111")
        (shown(main) as SecuritySettingsFragment).findPreference<Preference>("set_pass")!!.performClick()
        idle()
        assertTrue(shown(main) is PinSetFragment)
        typeOnKeypad(main, "2468")
        typeOnKeypad(main, "2468")
        assertTrue(shown(main) is PasswordRecoveryFragment)
        main.findViewById<EditText>(R.id.recovery_answer).setText("First pet")
        main.findViewById<EditText>(R.id.recovery_question).setText("Rex")
        main.findViewById<Button>(R.id.set_recovery_button).performClick()
        idle()
        assertTrue(shown(main) is SecuritySettingsFragment)

        val old = login("1111")
        assertNull(shadowOf(old).nextStartedActivity)
        val new = login("2468")
        assertEquals(MainActivity::class.java.name, shadowOf(new).nextStartedActivity.component!!.className)
        assertFalse(AppSettings.getInstance(app).checkPassword("1111"))
    }

    @Test
    fun theDisguiseHidesTheVaultBehindTheCalculatorDoor() {
        val main = openSecurity("2580")
        val disguise = (shown(main) as SecuritySettingsFragment).findPreference<CheckBoxPreference>("disguise_vaulty")!!
        assertFalse(disguise.isChecked)
        assertTrue(disguise.summary.toString().contains(app.getString(R.string.door_calculator_label)))
        disguise.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
        val packages = app.packageManager
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(ComponentName(app, CalculatorDoorActivity::class.java)))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(ComponentName(app, StocksDoorActivity::class.java)))

        val door = Robolectric.buildActivity(CalculatorDoorActivity::class.java).setup().get()
        val keys = door.window.decorView.all(Button::class.java)
        for (key in listOf("2", "5", "8", "0", "=")) keys.first { it.text == key }.performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(door).nextStartedActivity.component!!.className)
        assertTrue(AppHost.launch() is CalculatorDoorActivity)
    }

    @Test
    fun cancellingTheDisguiseDialogLeavesTheDisguiseOff() {
        val main = openSecurity("3691")
        val disguise = (shown(main) as SecuritySettingsFragment).findPreference<CheckBoxPreference>("disguise_vaulty")!!
        disguise.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(disguise.isChecked)
        assertFalse(main.isFinishing)
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(ComponentName(app, CalculatorDoorActivity::class.java)))
        assertTrue(AppHost.launch() is LoginActivity)
    }

    @Test
    fun turningTheDisguiseOffBringsBackTheVaultLauncher() {
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("do_first_run_wizard", false)
        settings.saveInt(524290, "login_type")
        settings.password = "2580"
        val packages = app.packageManager
        packages.setComponentEnabledSetting(ComponentName(app, CalculatorDoorActivity::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
        packages.setComponentEnabledSetting(ComponentName(app, LoginActivity::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        val door = AppHost.launch() as CalculatorDoorActivity
        val keys = door.window.decorView.all(Button::class.java)
        for (key in listOf("2", "5", "8", "0", "=")) keys.first { it.text == key }.performClick()
        idle()
        val main = openSecurity(shadowOf(door).nextStartedActivity)
        val disguise = (shown(main) as SecuritySettingsFragment).findPreference<CheckBoxPreference>("disguise_vaulty")!!
        assertTrue(disguise.isChecked)
        disguise.performClick()
        idle()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(ComponentName(app, CalculatorDoorActivity::class.java)))
        assertTrue(AppHost.launch() is LoginActivity)
    }
}
