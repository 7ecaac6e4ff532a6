package com.brivinor.main

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brivinor.AppHost
import com.brivinor.DeviceGallery
import com.brivinor.lightspeed.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The vault screen as a user reaches it: the device holds the given photos, onboarding is done
 * (the flag AlbumsFragment reads), the app is started from the launcher, and the user taps.
 * The app keeps process-wide state (the settings RootNavigator holds), so each test class starts
 * one process (surefire forks a JVM for each class) and launches the app once.
 */
class VaultScreen(vararg photos: String) {

    private val photoCount = photos.size

    val activity: MainActivity

    init {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit().putBoolean("do_first_run_wizard", false).commit()
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        DeviceGallery.install()
        photos.forEach { DeviceGallery.addPhoto(it) }
        activity = AppHost.launch() as MainActivity
        idle()
    }

    fun idle(ms: Long = 600) {
        repeat(6) {
            Thread.sleep(ms / 6)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms / 6))
        }
    }

    /** Lets the app's loaders and workers run until [done] holds (or fails the test after 20 s). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!runCatching(done).getOrDefault(false)) {
            assertTrue("timed out waiting for $what (vault ${vaultFiles().size} files, ${vaultRows()} rows, gallery ${DeviceGallery.files().size}):\n" + AppHost.describe(activity), System.currentTimeMillis() < end)
            idle(300)
        }
        idle(300)
    }

    fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

    fun list(): RecyclerView = views(activity.window.decorView).filterIsInstance<RecyclerView>().first()

    private fun views(v: View): List<View> = if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun clickable(v: View): View = if (v.hasOnClickListeners() || v.isLongClickable || v !is ViewGroup || v.childCount == 0) v else clickable(v.getChildAt(0))

    fun tapItem(position: Int) { clickable(list().getChildAt(position)).performClick(); idle() }

    fun pressItem(position: Int) { clickable(list().getChildAt(position)).performLongClick(); idle() }

    /** The text field of the dialog shown last. */
    fun dialogField(view: View = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView): android.widget.EditText? = view as? android.widget.EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { dialogField(group.getChildAt(it)) } }

    fun tap(id: Int) { activity.findViewById<View>(id).performClick(); idle() }

    fun back() { activity.onBackPressedDispatcher.onBackPressed(); idle() }

    fun drawer(item: Int) {
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        nav.menu.performIdentifierAction(item, 0)
        idle()
    }

    /** Hides every photo of the first gallery album (gallery, album, long press, select all, hide); the emptied album closes. */
    fun hideFirstGalleryAlbum() {
        tap(R.id.button_empty_add_collection)
        waitFor("the gallery albums") { screen() is com.brivinor.albums.AlbumsGalleryFragment && list().childCount > 0 }
        tapItem(0)
        waitFor("the gallery album") { screen() is com.brivinor.album.AlbumViewerGalleryFragment && list().childCount > 0 }
        pressItem(0)
        actionMode().menu.performIdentifierAction(R.id.select_all, 0)
        actionMode().menu.performIdentifierAction(R.id.hide, 0)
        waitFor("the photos to move into the vault") { DeviceGallery.files().isEmpty() }
        waitFor("the emptied gallery album to close") { screen() is com.brivinor.albums.AlbumsGalleryFragment }
        idle(3000)
    }

    /** Waits for the one vault album on the albums screen, opens it and waits for its [items] photos. */
    fun openVaultAlbum(items: Int) {
        waitFor("the vault album") { screen() is com.brivinor.albums.AlbumsFragment && list().childCount == 1 }
        tapItem(0)
        waitFor("the album's $items photos") { screen() is com.brivinor.album.AlbumViewerFragment && list().childCount == items }
    }

    /** Hides the device's photos, opens their vault album and selects the first photo. */
    fun hideAndSelectFirst() {
        hideFirstGalleryAlbum()
        waitFor("the vault") { vaultFiles().size == photoCount && DeviceGallery.files().isEmpty() }
        back()
        openVaultAlbum(photoCount)
        pressItem(0)
    }

    /** Hides the device's photos, deletes them from their album and selects them all in the trash. */
    fun trashAllAndSelect() {
        val vault = this
        vault.hideFirstGalleryAlbum()
        vault.waitFor("the vault") { vault.vaultFiles().size == photoCount && DeviceGallery.files().isEmpty() }
        vault.back()
        vault.openVaultAlbum(photoCount)
        vault.pressItem(0)
        vault.actionMode().menu.performIdentifierAction(R.id.select_all, 0)
        vault.actionMode().menu.performIdentifierAction(R.id.delete, 0)
        vault.waitFor("the emptied album to close") { vault.screen() is com.brivinor.albums.AlbumsFragment }
        vault.drawer(R.id.nav_trash)
        vault.waitFor("the trash") { vault.screen() is com.brivinor.trash.TrashFragment && vault.list().childCount == photoCount }
        vault.tap(R.id.second_button)
    }

    private fun vaultRows(): Int = activity.contentResolver.query(com.brivinor.data.Provider.contentUri, null, "is_deleted = 0", null, null)!!.use { it.count }

    fun actionMode() = (screen() as com.brivinor.album.AlbumViewerFragment).actionMode!!

    fun vaultFiles(): List<File> = File(Environment.getExternalStorageDirectory(), "Documents/Vaulty/data").walkTopDown().filter { it.isFile }.toList()

}
