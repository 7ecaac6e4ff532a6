package com.brivinor.settings.password

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.syncsetup.SyncSetupFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Setting the PIN in the first-run setup: a PIN typed on the keypad, then typed again to confirm. */
@RunWith(RobolectricTestRunner::class)
class PinSetTest {

    private lateinit var activity: FragmentActivity

    private fun screen() =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun buttons(view: View): List<Button> =
        if (view is Button) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } }.orEmpty()

    private fun typeOnKeypad(pin: String) {
        val keys = buttons(activity.findViewById(R.id.pin_view))
        for (digit in pin) keys.first { it.text == digit.toString() }.performClick()
        activity.findViewById<Button>(R.id.pin_view_enter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startSetup() {
        ShadowEnvironment.addExternalDir("primary")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        activity = AppHost.launch() as FragmentActivity
        activity.findViewById<Button>(R.id.welcome_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPinThatIsNotConfirmedMustBeSetAgain() {
        startSetup()
        assertEquals(PinSetFragment::class.java, screen()!!.javaClass)

        typeOnKeypad("1234")
        assertEquals(PinVerifyFragment::class.java, screen()!!.javaClass)
        assertEquals(activity.getString(R.string.recovery_enter_pin), activity.findViewById<TextView>(R.id.pin_set_prompt).text.toString())

        typeOnKeypad("5678")
        assertEquals(PinSetFragment::class.java, screen()!!.javaClass)
        val message = activity.findViewById<TextView>(R.id.pin_set_message)
        assertTrue(message.isShown)
        assertEquals("passwords must match", message.text.toString())
    }

    @Test
    fun aConfirmedPinIsSavedWithTheRecoveryQuestion() {
        startSetup()
        typeOnKeypad("2580")
        typeOnKeypad("2580")
        assertEquals(PasswordRecoveryFragment::class.java, screen()!!.javaClass)

        activity.findViewById<EditText>(R.id.recovery_answer).setText("First pet")
        activity.findViewById<EditText>(R.id.recovery_question).setText("Rex")
        activity.findViewById<Button>(R.id.set_recovery_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val settings = AppSettings.getInstance(activity)
        assertEquals(524290, settings.loginType)
        assertTrue(settings.checkPassword("2580"))
        assertFalse(settings.checkPassword(""))
        assertEquals("First pet", settings.readString("security_question", ""))
        assertTrue(screen() is SyncSetupFragment)
    }

    @Test
    fun aPinSetAgainFromSecurityAsksItsOwnRecoveryQuestion() {
        startSetup()
        typeOnKeypad("9151")
        typeOnKeypad("9151")
        activity.findViewById<EditText>(R.id.recovery_answer).setText("First pet")
        activity.findViewById<EditText>(R.id.recovery_question).setText("Rex")
        activity.findViewById<Button>(R.id.set_recovery_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (screen() as PreferenceFragmentCompat).findPreference<Preference>("security")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (screen() as PreferenceFragmentCompat).findPreference<Preference>("set_pass")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        typeOnKeypad("4826")
        typeOnKeypad("4826")
        assertEquals(PasswordRecoveryFragment::class.java, screen()!!.javaClass)
        val save = activity.findViewById<Button>(R.id.set_recovery_button)
        assertFalse(save.isShown)

        activity.findViewById<EditText>(R.id.recovery_answer).setText("Home town")
        activity.findViewById<EditText>(R.id.recovery_question).setText("Leeds")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home town", AppSettings.getInstance(activity).readString("security_question", ""))
    }
}
