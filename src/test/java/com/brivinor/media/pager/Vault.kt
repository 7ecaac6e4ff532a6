package com.brivinor.media.pager

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.media3.DeleteResult
import app.media3.VaultMediaItem
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultImporter
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs

/**
 * A user's vault as a finished onboarding leaves it: the app started from the launcher, files put
 * on the device's storage and hidden through the app's own move into the open vault.
 */
object Vault {

    val app get() = RuntimeEnvironment.getApplication()

    fun start(): FragmentActivity {
        // On a device the UI thread is called "main", and App.isMainThread goes by that name.
        Thread.currentThread().name = "main"
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit().putBoolean("do_first_run_wizard", false).commit()
        val activity = AppHost.launch() as FragmentActivity
        idle()
        return activity
    }

    fun idle(ms: Long = 1500) = repeat(15) {
        Thread.sleep(minOf(ms / 15, 200))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms / 15))
    }

    fun settings() = VaultMediaItem.settingsProvider() as AppSettings

    fun file(path: String, bytes: ByteArray? = null, color: Int = 0): File = File(Environment.getExternalStorageDirectory(), path).also { file ->
        file.parentFile!!.mkdirs()
        if (bytes != null) file.writeBytes(bytes) else {
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    fun hide(file: File, collection: Int = settings().vaultId): VaultMediaItem {
        val item = VaultMediaItem(file, null)
        assertEquals(DeleteResult.SUCCESS, VaultMediaItem.moveToVault(item, app.contentResolver, collection))
        VaultImporter.runImport(app)
        idle(3000)
        return item
    }

    fun current(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

    fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
        if (type.isInstance(root) && root.isShown && test(type.cast(root)!!)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    /** How many of the view's pixels (every fourth in each direction) are about [color]. */
    fun pixels(view: View, color: Int): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        var count = 0
        for (y in 0 until bitmap.height step 4) for (x in 0 until bitmap.width step 4) {
            val pixel = bitmap.getPixel(x, y)
            if (abs(Color.red(pixel) - Color.red(color)) + abs(Color.green(pixel) - Color.green(color)) + abs(Color.blue(pixel) - Color.blue(color)) < 90) count++
        }
        return count
    }

    /** Two taps at the middle of the view, 50 ms apart. */
    fun doubleTap(view: View) {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50L, action, view.width / 2f, view.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        idle(600)
    }

    /** One finger drawn from the right of the view to its left in about 160 ms. */
    fun swipe(view: View) {
        val start = SystemClock.uptimeMillis()
        (0..10).forEach { i ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, action, view.width * (0.8f - i * 0.06f), view.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        }
        idle()
    }

    /** The toolbar's menu as the overflow shows it (prepared afresh). */
    fun menu(activity: FragmentActivity): Menu {
        activity.invalidateOptionsMenu()
        idle(300)
        return activity.findViewById<Toolbar>(R.id.toolbar).menu
    }

    private fun tappable(view: View): View? {
        if (view.hasOnClickListeners()) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) tappable(view.getChildAt(i))?.let { return it }
        return null
    }

    /** Taps an item of the list on the current screen. */
    fun tap(activity: FragmentActivity, index: Int = 0) {
        val list = find(current(activity)!!.requireView(), androidx.recyclerview.widget.RecyclerView::class.java)
        if (list == null || list.childCount <= index) print(AppHost.describe(activity))
        tappable(list!!.getChildAt(index))!!.performClick()
        idle()
    }
}
