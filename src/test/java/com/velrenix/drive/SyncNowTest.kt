package com.velrenix.drive

import android.accounts.Account
import android.graphics.Color
import com.brivinor.di.settings.AppSettings
import com.brivinor.media.pager.Vault
import com.google.api.services.drive.standin.DriveServer
import com.velrenix.drive.DriveUser.EMAIL
import com.velrenix.drive.DriveUser.openBackup
import com.velrenix.drive.DriveUser.signIn
import com.velrenix.drive.DriveUser.syncNow
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Settings > Online backup > Sync now, run by the app's own WorkManager work. One test to a class:
 * the work manager and the media caches live as long as the app's process.
 */
@RunWith(RobolectricTestRunner::class)
class SyncNowTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun syncNowBacksUpTheHiddenPhotos() {
        val server = DriveServer(1_000_000).start()
        try {
            (EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java).settings as AppSettings).saveString("drive_root_url", server.rootUrl())
            val activity = Vault.start()
            signIn()
            val tram = Vault.hide(Vault.file("DCIM/Lisbon/tram28.jpg", color = Color.YELLOW), 0)
            val alfama = Vault.hide(Vault.file("DCIM/Lisbon/alfama.jpg", color = Color.RED), 0)
            val drive = DriveHelper(app, Account(EMAIL, "com.google"))

            syncNow(openBackup(activity)) { drive.listFiles(0L).size == 2 }

            assertEquals(setOf(tram.file!!.name, alfama.file!!.name), drive.listFiles(0L).map { it.driveFile.name }.toSet())
        } finally {
            server.stop()
        }
    }
}
