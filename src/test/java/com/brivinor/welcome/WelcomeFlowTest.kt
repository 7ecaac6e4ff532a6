package com.brivinor.welcome

import android.app.Activity
import android.app.AppOpsManager
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.brivinor.AppHost
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.settings.model.VaultyPreferences
import com.brivinor.settings.password.PinSetFragment
import com.brivinor.syncsetup.SyncSetupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.velrenix.drive.GoogleDriveAuthActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The first-run setup that starts from the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class WelcomeFlowTest {

    private fun FragmentActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    @Test
    fun getStartedAsksForAccessToTheUsersFilesAndOnceGrantedGoesOnToThePin() {
        ShadowEnvironment.addExternalDir("primary")
        val app = RuntimeEnvironment.getApplication()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val activity = AppHost.launch() as FragmentActivity

        activity.findViewById<Button>(R.id.welcome_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is StoragePermissionFragment)

        activity.findViewById<Button>(R.id.grant_permission).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.action)
        assertEquals("package:" + activity.packageName, request.dataString)

        // The user allows it in the system's settings screen and comes back.
        AppHost.controller.pause().stop()
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        AppHost.controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is PinSetFragment)
    }

    private val settings by lazy { AppSettings.getInstance(RuntimeEnvironment.getApplication()) }

    /** A run of the setup where the PIN was set earlier: Get started leads to the Drive step. */
    private fun startAtTheDriveStep(): FragmentActivity {
        ShadowEnvironment.addExternalDir("primary")
        settings.password = "2580"
        val activity = AppHost.launch() as FragmentActivity
        activity.findViewById<Button>(R.id.welcome_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is SyncSetupFragment)
        return activity
    }

    private fun FragmentActivity.shownButton(id: Int) = screen()!!.requireView().touchables.first { it.id == id && it.isShown }

    @Test
    fun skippingTheDriveBackupFinishesTheSetup() {
        val activity = startAtTheDriveStep()

        val skip = activity.shownButton(R.id.not_now_button)
        skip.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(settings.isFirstRunWizard())
        assertTrue(activity.screen() is AlbumsFragment)
    }

    @Test
    fun aDriveAccountConnectedAtSetupTurnsTheBackupOnAndFinishesTheSetup() {
        val activity = startAtTheDriveStep()

        activity.shownButton(R.id.connect_button).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GoogleDriveAuthActivity::class.java.name, signIn.component!!.className)
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(settings.readBoolean(VaultyPreferences.IS_BACKUP_AUTHORIZED, false))
        assertFalse(settings.isFirstRunWizard())
        assertTrue(activity.screen() is AlbumsFragment)
    }
}
