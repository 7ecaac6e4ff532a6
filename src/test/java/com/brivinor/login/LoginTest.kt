package com.brivinor.login

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Unlocking the vault with its PIN on the launcher's login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launchLocked(pin: String): LoginActivity {
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("do_first_run_wizard", false)
        settings.saveInt(524290, "login_type")
        settings.password = pin
        return AppHost.launch() as LoginActivity
    }

    private fun enter(activity: LoginActivity, pin: String) {
        val form = activity.findViewById<ViewGroup>(R.id.fragmentView)
        form.first(EditText::class.java)!!.setText(pin)
        form.first(Button::class.java)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> View.first(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).first(type) } }

    @Test
    fun theRightPinOpensTheVault() {
        val activity = launchLocked("1234")

        enter(activity, "1234")

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongPinStaysLockedAndPhotographsTheIntruder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val activity = launchLocked("1234")

        enter(activity, "9999")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals(app.getString(R.string.incorrect_password_entered), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertTrue(StoragePaths.mugshotsDir.listFiles().orEmpty().any { it.name.endsWith(".jpg") && it.length() > 0 })
    }

    private fun answerTheRecoveryQuestion(activity: LoginActivity, answer: String) {
        activity.findViewById<View>(R.id.setUpButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.first(EditText::class.java)!!.setText(answer)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlyTheRightRecoveryAnswerClearsAForgottenPin() {
        val activity = launchLocked("1234")
        val settings = AppSettings.getInstance(app)
        settings.setSecurityQuestion("First pet", "Rex")

        answerTheRecoveryQuestion(activity, "Felix")
        assertEquals(app.getString(R.string.walkthrough_security_answer_incorrect), ShadowToast.getTextOfLatestToast())
        assertTrue(settings.checkPassword("1234"))

        answerTheRecoveryQuestion(activity, "rex")
        assertEquals(app.getString(R.string.password_cleared), ShadowToast.getTextOfLatestToast())
        assertTrue(settings.checkPassword(""))
        assertEquals(0, settings.loginType)
    }

    @Test
    fun aRecognisedFingerprintOpensTheVault() {
        val biometrics = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(true)
        val settings = AppSettings.getInstance(app)
        settings.saveBoolean("use_fingerprint", true)
        settings.saveBoolean("prompt_biometric", true)
        val activity = launchLocked("1234")
        assertNull(shadowOf(activity).nextStartedActivity)

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
