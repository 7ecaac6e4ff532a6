package com.velrenix.drive

import android.graphics.Color
import com.brivinor.di.settings.AppSettings
import com.brivinor.media.pager.Vault
import com.google.api.services.drive.standin.DriveServer
import com.velrenix.drive.DriveUser.openBackup
import com.velrenix.drive.DriveUser.signIn
import com.velrenix.drive.DriveUser.syncNow
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A sync that fails: Settings > Online backup offers Sync now again. One test to a class, as SyncNowTest. */
@RunWith(RobolectricTestRunner::class)
class SyncFailureTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun afterAFailedSyncSyncNowIsOfferedAgain() {
        val server = DriveServer(1_000_000).start()
        (EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java).settings as AppSettings).saveString("drive_root_url", server.rootUrl())
        val activity = Vault.start()
        signIn()
        Vault.hide(Vault.file("DCIM/Lisbon/tram28.jpg", color = Color.YELLOW), 0)
        val backup = openBackup(activity)
        // Drive can no longer be reached.
        server.stop()

        syncNow(backup) { backup.syncNowPref!!.isEnabled }

        assertTrue(backup.syncNowPref!!.isEnabled)
    }
}
