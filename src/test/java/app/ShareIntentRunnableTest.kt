package app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.media3.VaultMediaItem
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareIntentRunnableTest {

    /** The activity that the launcher starts, which is the first the app can share from. */
    private fun launcher(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(activity).nextStartedActivityForResult != null) continue
        return activity
    }

    private fun item(id: Int, name: String) = VaultMediaItem().apply {
        mediaStoreId = id
        originalFile = File("/storage/emulated/0/DCIM/Camera/$name")
    }

    /** The app's database worker; one per test, as Robolectric ends a worker thread with its test. */
    private val worker by lazy { ShareHost(RuntimeEnvironment.getApplication()) }

    /** Shares through the worker, as the pager and album screens do, and waits for it. */
    private fun share(activity: AppCompatActivity, vararg items: VaultMediaItem) {
        worker.share(activity, arrayListOf(*items))
        shadowOf(worker.handler.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun chooserTarget(activity: AppCompatActivity): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        @Suppress("DEPRECATION")
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun sharingTwoPhotosOffersOneSendMultipleWithTheirProviderUrisAndTheFreeTiersMessage() {
        val activity = launcher()
        share(activity, item(41, "a.jpg"), item(42, "b.JPG"))

        val send = chooserTarget(activity)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("image/jpg", send.type)
        @Suppress("DEPRECATION")
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content://com.example.vaultyfree.shareprovider/41", "content://com.example.vaultyfree.shareprovider/42"), uris.map { it.toString() })
        assertEquals("Keep your photos private with Vaulty", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra("sms_body"))
    }

    @Test
    fun theMimeTypeFollowsTheKindsAndExtensionsOfTheItems() {
        val activity = launcher()
        share(activity, item(1, "clip.mp4"))
        val single = chooserTarget(activity)
        assertEquals(Intent.ACTION_SEND, single.action)
        assertEquals("video/mp4", single.type)

        share(activity, item(2, "a.jpg"), item(3, "b.png"))
        assertEquals("image/*", chooserTarget(activity).type)

        share(activity, item(4, "a.jpg"), item(5, "clip.mp4"))
        assertEquals("multipart/mixed", chooserTarget(activity).type)
    }

    @Test
    fun whenAnAppTakesSendMsgTheAppsOwnListIsShownAndThePickedAppGetsTheItem() {
        val activity = launcher()
        val packageManager = shadowOf(activity.packageManager)
        for ((pkg, action) in listOf("org.example.messages" to "android.intent.action.SEND_MSG", "org.example.mail" to Intent.ACTION_SEND)) {
            val component = ComponentName(pkg, "$pkg.ShareActivity")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("image/*")
            })
        }
        share(activity, item(51, "a.jpg"))

        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = dialog.listView
        // The SEND_MSG app first, then every SEND app: the mail app and the app's own share-to-hide.
        assertEquals(3, list.adapter.count)
        shadowOf(list).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("org.example.messages", sent.`package`)
        assertEquals("android.intent.action.SEND_MSG", sent.action)
        @Suppress("DEPRECATION")
        assertEquals("content://com.example.vaultyfree.shareprovider/51", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun withNoAppToShareWithTheUserIsToldSo() {
        val activity = launcher()
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        share(activity, item(61, "a.jpg"))
        assertTrue(ShadowToast.showedToast("No app can share this item."))
    }
}
