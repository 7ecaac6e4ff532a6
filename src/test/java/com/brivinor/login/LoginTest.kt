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
import app.albums.view.AlbumItemView
import com.brivinor.AppHost
import com.brivinor.DeviceGallery
import com.brivinor.data.Provider
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.main.MainActivity
import fragments.PasswordLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Leaving the login screen and coming back shows one login form, not one more each time.
        AppHost.controller.pause().resume()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is PasswordLoginFragment })

        enter(activity, "1234")

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    @Test
    fun aWrongPinStaysLockedAndHidesTheIntrudersPhotoInTheVault() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        DeviceGallery.install()
        val activity = launchLocked("1234")

        enter(activity, "9999")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals(app.getString(R.string.incorrect_password_entered), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        val rows = { app.contentResolver.query(Provider.getContentUri(app), null, "path LIKE '%/Mugshots/%.jpg'", null, null)!!.use { it.count } }
        waitFor { rows() == 1 }
        assertEquals(1, rows())
        assertTrue(StoragePaths.mugshotsDir.listFiles().orEmpty().isEmpty())

        enter(activity, "1234")
        val vault = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val albums = { vault.window.decorView.first(AlbumItemView::class.java)?.item?.getLabel() }
        waitFor { albums() != null }
        assertEquals("Mugshots", albums())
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
