package com.brivinor.welcome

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
import com.brivinor.syncsetup.SyncSetupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    fun getStartedAsksForAccessToTheUsersFiles() {
        ShadowEnvironment.addExternalDir("primary")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val activity = AppHost.launch() as FragmentActivity

        activity.findViewById<Button>(R.id.welcome_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is StoragePermissionFragment)

        activity.findViewById<Button>(R.id.grant_permission).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.action)
        assertEquals("package:" + activity.packageName, request.dataString)
    }

    @Test
    fun skippingTheDriveBackupFinishesTheSetup() {
        ShadowEnvironment.addExternalDir("primary")
        val settings = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        settings.password = "2580"
        val activity = AppHost.launch() as FragmentActivity

        activity.findViewById<Button>(R.id.welcome_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is SyncSetupFragment)

        val skip = activity.screen()!!.requireView().touchables.first { it.id == R.id.not_now_button && it.isShown }
        skip.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(settings.isFirstRunWizard())
        assertTrue(activity.screen() is AlbumsFragment)
    }
}
