package com.velrenix.drive

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.format.Formatter
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.brivinor.AppHost
import com.brivinor.lightspeed.R
import com.brivinor.settings.OnlineBackupSettingsFragment
import com.brivinor.syncsetup.SyncSetupFragment
import android.view.View
import com.google.android.material.navigation.NavigationView
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceFragmentCompat
import android.os.Environment
import android.os.Looper
import app.fileops.InputStreamHolder
import app.media3.VaultMediaItem
import com.brivinor.di.settings.AppSettings
import com.google.api.client.googleapis.extensions.android.gms.auth.standin.GoogleAccountCredential
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpHeaders
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.standin.DriveServer
import com.brivinor.data.Provider
import com.brivinor.di.sync.SyncAdapterImpl
import com.brivinor.media.pager.Vault
import android.graphics.Color
import com.velrenix.SyncError
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.velrenix.drive.DriveUser.chooseAccount
import com.velrenix.drive.DriveUser.online
import com.velrenix.drive.DriveUser.openBackup
import com.velrenix.drive.DriveUser.signIn
import dagger.hilt.android.EntryPointAccessors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OnlineBackupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val email = DriveUser.EMAIL
    private lateinit var server: DriveServer
    private lateinit var settings: AppSettings

    @Before
    fun startServer() {
        server = DriveServer(1_000_000).start()
        settings = EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java).settings as AppSettings
        settings.saveString("drive_root_url", server.rootUrl())
        DriveHelper::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        DriveHelper.vaultFiles = null
        DriveHelper.idealVaultFolder = null
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun vaultFile(name: String, bytes: ByteArray): VaultMediaItem {
        val data = File(app.filesDir, "vault/$name.vdata").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        val item = VaultMediaItem()
        item.file = data
        item.originalFile = File(Environment.getExternalStorageDirectory(), "DCIM/$name.jpg")
        item.writeDataFile(app.contentResolver)
        return VaultMediaItem(data, null)
    }

    @Test
    fun backsUpListsAndRestoresAVaultFile() {
        signIn()
        assertEquals(email, settings.readString("drive_account_email", ""))
        val drive = DriveHelper(app, Account(email, "com.google"))
        assertTrue(drive.loggedIn())

        val photo = ByteArray(3000) { (it * 7).toByte() }
        val item = vaultFile("beach", photo)
        val folder = drive.vaultFolder
        val uploaded = drive.uploadFile(item, folder.id)!!

        val listed = drive.listFiles(0L)
        assertEquals(listOf("beach.vdata"), listed.map { it.driveFile.name })
        assertEquals(uploaded.driveFile.id, listed[0].driveFile.id)

        val restored = File(app.filesDir, "restored/beach.vdata").apply { parentFile!!.mkdirs() }
        drive.download(listed[0], restored)
        val payload = InputStreamHolder.getInputStreamHolder(restored).use { it.readBytes() }
        assertArrayEquals(item.file!!.readBytes(), payload)
        assertEquals(item.originalFile, VaultMediaItem(restored, null).originalFile)
    }

    @Test
    fun theBackupScreenSignsInAndShowsTheDriveSpace() {
        online()
        shadowOf(AccountManager.get(app)).addAccount(Account(email, "com.google"))
        settings.saveString("drive_root_url", "loopback")
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit().putBoolean("do_first_run_wizard", false).commit()
        val activity = AppHost.launch() as FragmentActivity
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val backupRow = { (host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat).findPreference<Preference>("sync")!! }
        // Without an account the row leads to the sync setup, whose connect button signs in and
        // returns to the settings.
        backupRow().performClick()
        idle()
        val setup = host.childFragmentManager.primaryNavigationFragment as SyncSetupFragment
        Vault.find(setup.requireView(), View::class.java) { it.id == R.id.connect_button }!!.performClick()
        idle()
        val started = shadowOf(activity as Activity).nextStartedActivityForResult
        val auth = Robolectric.buildActivity(GoogleDriveAuthActivity::class.java, started.intent).setup().get()
        chooseAccount(auth)
        shadowOf(activity as Activity).receiveResult(started.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        idle()
        assertTrue(settings.prefs.getBoolean("is_backup_authorized", false))
        backupRow().performClick()
        idle()
        val backup = host.childFragmentManager.primaryNavigationFragment as OnlineBackupSettingsFragment
        assertEquals(backup.getString(R.string.sync_logout_title), backup.findPreference<Preference>("sync_login_out")!!.title)

        val device = File(settings.getVaultPath()).apply { mkdirs() }
        backup.updateStorageSummary()
        val checking = backup.getString(R.string.checking_backup_status)
        val drivePref = backup.findPreference<Preference>("drive_storage")!!
        repeat(200) { if (drivePref.summary == checking) { Thread.sleep(25); idle() } }
        val size = { bytes: Long -> Formatter.formatShortFileSize(backup.requireContext(), bytes) }
        // Both lines give the used space: none on the empty Drive.
        assertEquals("${size(0)} used of ${size(15L shl 30)}", drivePref.summary)
        assertTrue(backup.findPreference<Preference>("local_storage")!!.summary!!.endsWith(" used of ${size(device.totalSpace)}"))
    }

    @Test
    fun theBackupGoesToTheFolderThatHoldsTheVaultAndEmptyCopiesAreRemoved() {
        signIn()
        val credential = GoogleAccountCredential.usingOAuth2(app, listOf("https://www.googleapis.com/auth/drive.file"))
        credential.setSelectedAccount(Account(email, "com.google"))
        val client = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential).setRootUrl(server.rootUrl()).build()
        fun folder(name: String, parent: String?) = client.files().create(
            com.google.api.services.drive.model.File().setName(name).setMimeType(DriveHelper.MIMETYPE_FOLDER).setParents(parent?.let { listOf(it) })
        ).execute().id
        val empty = folder("appdata", null)
        val used = folder("appdata", null)
        val vault = folder("Vaulty", used)

        val drive = DriveHelper(app, Account(email, "com.google"))
        assertEquals(vault, drive.vaultFolder.id)
        val left = client.files().list().setQ("name='appdata' and trashed=false").execute().files.map { it.id }
        assertEquals(listOf(used), left)
        assertEquals(404, assertThrows(GoogleJsonResponseException::class.java) { client.files().get(empty).execute() }.statusCode)
    }

    @Test
    fun afterSigningOutTheDriveAsksToSignInAgain() {
        signIn()
        val drive = DriveHelper(app, Account(email, "com.google"))
        drive.vaultFolder
        val accounts = EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java).driveAccountManager
        assertTrue(accounts.isLoggedIn())
        accounts.logout()
        val error = assertThrows(SyncError::class.java) { drive.listFiles(0L) }
        assertEquals("Google Drive access expired. Please sign in again in Settings > Online Backup.", error.message)
        assertEquals(null, accounts.cachedAccount)
        assertFalse(accounts.isLoggedIn())
    }

    @Test
    fun queuedChangesReachDriveInOneBatch() {
        signIn()
        val drive = DriveHelper(app, Account(email, "com.google"))
        val folder = drive.vaultFolder.id
        val first = drive.uploadFile(vaultFile("first", ByteArray(400) { 1 }), folder)!!
        val second = drive.uploadFile(vaultFile("second", ByteArray(400) { 2 }), folder)!!
        val batch = drive.getBatch()
        val answered = ArrayList<String>()
        for (file in listOf(first, second)) {
            drive.getTrashRequest(file.driveFile).queue(batch, object : JsonBatchCallback<com.google.api.services.drive.model.File>() {
                override fun onSuccess(result: com.google.api.services.drive.model.File, headers: HttpHeaders) { answered.add(result.id) }
                override fun onFailure(error: GoogleJsonError, headers: HttpHeaders) {}
            })
        }
        batch.execute()
        assertEquals(listOf(first.driveFile.id, second.driveFile.id), answered)
        assertEquals(listOf(true, true), drive.listFiles(0L).map { it.driveFile.trashed })
    }

    @Test
    fun moreSameNamedBackupsThanOneBatchTakesAllGetTheirOwnNames() {
        // The app's start ends with a full scan, after which the sync may run.
        Vault.start()
        signIn()
        val drive = DriveHelper(app, Account(email, "com.google"))
        val folder = drive.vaultFolder.id
        val copy = vaultFile("copy", ByteArray(400) { 3 })
        repeat(102) { drive.uploadFile(copy, folder) }
        val entry = EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java)

        SyncAdapterImpl(app, entry.settings, entry.driveAccountManager).onPerformSync(app, Account(email, "com.google"))

        val names = drive.listFiles(0L).map { it.driveFile.name }
        assertTrue(names.size >= 102)
        assertEquals(names.size, names.toSet().size)
    }

    @Test
    fun aLargeVaultFileGoesUpInChunksAndComesBackWhole() {
        signIn()
        server.stop()
        server = DriveServer(64L shl 20).start()
        settings.saveString("drive_root_url", server.rootUrl())
        val network = app.getSystemService(ConnectivityManager::class.java)
        val mobile = ShadowNetworkCapabilities.newInstance()
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, mobile)
        val drive = DriveHelper(app, Account(email, "com.google"))
        val item = vaultFile("film", ByteArray(21 shl 20) { (it % 251).toByte() })
        drive.uploadFile(item, drive.vaultFolder.id)!!
        val listed = drive.listFiles(0L).single()
        val restored = File(app.filesDir, "restored/film.vdata").apply { parentFile!!.mkdirs() }
        drive.download(listed, restored)
        assertArrayEquals(item.file!!.readBytes(), InputStreamHolder.getInputStreamHolder(restored).use { it.readBytes() })
    }

    @Test
    fun withoutSignInTheDriveIsNotReached() {
        val drive = DriveHelper(app, Account(email, "com.google"))
        assertTrue(!drive.loggedIn())
    }

    @Test
    fun aFullDriveStopsTheUpload() {
        signIn()
        server.stop()
        server = DriveServer(100).start()
        settings.saveString("drive_root_url", server.rootUrl())
        val drive = DriveHelper(app, Account(email, "com.google"))
        val folder = drive.vaultFolder
        val error = assertThrows(SyncError::class.java) { drive.uploadFile(vaultFile("big", ByteArray(500)), folder.id) }
        assertEquals("Google Drive storage is full. Please free up space or upgrade your Google Drive plan.", error.message)
        assertEquals(emptyList<String>(), drive.listFiles(0L).map { it.driveFile.name })
    }

    @Test
    fun aFullSyncBacksUpTheVaultAndBringsInWhatOnlyDriveHas() {
        // The app's start ends with a full scan, after which the sync may run.
        Vault.start()
        signIn()
        val drive = DriveHelper(app, Account(email, "com.google"))
        // A photo backed up from the vault and since gone from this device.
        val cave = Vault.hide(Vault.file("DCIM/Trips/cave.jpg", color = Color.GRAY), 0)
        drive.uploadFile(cave, drive.vaultFolder.id)
        app.contentResolver.delete(Provider.contentUri, null, null)
        cave.file!!.delete()
        val beach = Vault.hide(Vault.file("DCIM/Trips/beach.jpg", color = Color.BLUE), 0)
        val entry = EntryPointAccessors.fromApplication(app, DriveHelperEntryPoint::class.java)

        SyncAdapterImpl(app, entry.settings, entry.driveAccountManager).onPerformSync(app, Account(email, "com.google"))

        assertEquals(setOf(cave.file!!.name, beach.file!!.name), drive.listFiles(0L).map { it.driveFile.name }.toSet())
        val rows = app.contentResolver.query(Provider.contentUri, arrayOf("_data"), null, null, null)!!.use { c -> List(c.count) { c.moveToNext(); File(c.getString(0)).name } }
        assertEquals(setOf(cave.file!!.name, beach.file!!.name), rows.toSet())
    }
}
