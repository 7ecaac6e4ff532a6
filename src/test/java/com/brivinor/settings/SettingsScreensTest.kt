package com.brivinor.settings

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.content.DialogInterface
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.brivinor.di.settings.AppSettings
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velrenix.drive.DriveHelperEntryPoint
import dagger.hilt.android.EntryPointAccessors
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import app.store.StoreImpl
import com.android.billingclient.api.Purchase
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brivinor.AppHost
import com.brivinor.lightspeed.R
import com.brivinor.media.pager.Vault
import com.brivinor.store.sales.SubscribeFragment
import com.brivinor.syncsetup.SyncSetupFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app as its launcher does and opens the settings from the drawer. */
    private fun openSettings(): FragmentActivity {
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit().putBoolean("do_first_run_wizard", false).commit()
        val activity = AppHost.launch() as FragmentActivity
        drawer(activity, R.id.nav_settings)
        return activity
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        do {
            Thread.sleep(50)
            idle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun drawer(activity: FragmentActivity, item: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    private fun shown(activity: FragmentActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun open(activity: FragmentActivity, key: String): Fragment {
        (shown(activity) as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        idle()
        return shown(activity)
    }

    private fun destination(activity: FragmentActivity): Int =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination!!.id

    @Test
    fun theRootOpensEachScreen() {
        val activity = openSettings()
        val root = shown(activity) as SettingsFragment
        val keys = listOf("about", "media", "sync", "security", "vaults", "upgrade")
        assertEquals(keys, keys.filter { root.findPreference<Preference>(it)!!.isVisible })
        // Without a Drive account the backup row leads to the sync setup; an unpaid user's
        // Upgrade to the subscribe screen.
        val screens = listOf(AboutSettingsFragment::class, MediaSettingsFragment::class, SyncSetupFragment::class,
            SecuritySettingsFragment::class, VaultsSettingsFragment::class, SubscribeFragment::class)
        for ((key, screen) in keys.zip(screens)) {
            assertEquals(screen, open(activity, key)::class)
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
        }
    }

    /** The toolbar's title, and its subtitle if any. */
    private fun title(activity: FragmentActivity) = (activity as AppCompatActivity).supportActionBar!!.customView
        .let { "${it.findViewById<TextView>(R.id.title).text} ${it.findViewById<TextView>(R.id.subtitle).text}".trim() }

    private fun back(activity: FragmentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** The settings screens' own titles, the labels of those that set none, and the albums' again. */
    @Test
    fun eachScreenShowsItsOwnTitle() {
        val activity = openSettings()
        drawer(activity, R.id.nav_help)
        drawer(activity, R.id.nav_settings)
        assertEquals(activity.getString(R.string.settings), title(activity))
        open(activity, "security")
        assertEquals(activity.getString(R.string.security), title(activity))
        back(activity)
        open(activity, "sync")
        assertEquals(activity.getString(R.string.settings_online_backup_title), title(activity))
        back(activity)
        assertEquals(activity.getString(R.string.settings), title(activity))
        open(activity, "vaults")
        assertEquals(activity.getString(R.string.pref_vaults_title), title(activity))
        drawer(activity, R.id.nav_albums)
        assertEquals(activity.getString(R.string.title_albums), title(activity))
    }

    /** True when the action takes the app to the destination of the navigation graph. */
    private fun navigatesTo(activity: FragmentActivity, destination: Int, action: () -> Unit): Boolean {
        action()
        idle()
        return destination(activity) == destination
    }

    private fun settings(fragment: Fragment) = EntryPointAccessors.fromApplication(fragment.requireContext(), DriveHelperEntryPoint::class.java).settings as AppSettings

    @Test
    fun fingerprintWithoutSubscriptionLeadsToTheSubscription() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val activity = openSettings()
        val security = open(activity, "security") as SecuritySettingsFragment
        val fingerprint = security.findPreference<CheckBoxPreference>("use_fingerprint")!!
        assertTrue(fingerprint.isVisible)
        assertFalse(fingerprint.isChecked)
        assertEquals(security.getString(com.brivinor.R.string.pro_header), fingerprint.summary)
        assertFalse(security.findPreference<Preference>("prompt_biometric")!!.isVisible)
        (security.store as StoreImpl).purchasedSubs["pro_subscription"] = Purchase("{\"productId\":\"pro_subscription\",\"purchaseState\":1}", "")
        security.updateFingerprintPreferences()
        assertTrue(fingerprint.isEnabled)
        assertEquals("", fingerprint.summary)
        (security.store as StoreImpl).purchasedSubs.clear()
        security.updateFingerprintPreferences()
        assertTrue(navigatesTo(activity, R.id.manageSubscriptionFragment) { fingerprint.performClick() })
    }

    @Test
    fun theLockTimeoutNeedsAPasswordAndIsKeptForTheLock() {
        val activity = openSettings()
        val appSettings = settings(shown(activity))
        val locked = open(activity, "security") as SecuritySettingsFragment
        assertFalse(locked.findPreference<Preference>("timeout")!!.isEnabled)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        appSettings.password = "2580"
        val security = open(activity, "security") as SecuritySettingsFragment
        val timeout = security.findPreference<ListPreference>("timeout")!!
        assertTrue(timeout.isEnabled)
        val chosen = timeout.entryValues.last().toString()
        timeout.value = chosen
        assertEquals(chosen.toLong(), appSettings.getTimeout())
    }

    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }

    @Test
    fun theFirstVaultIsFreeTheSecondNeedsThePurchase() {
        val activity = openSettings()
        val vaults = open(activity, "vaults") as VaultsSettingsFragment
        vaults.requireView().findViewById<Button>(R.id.button).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = editText(dialog.window!!.decorView)!!
        name.setText("Travel")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Travel", settings(vaults).loadVaults().get(1))
        val list = vaults.requireView().findViewById<ListView>(R.id.list)
        assertTrue(list.isShown && list.count == 1)
        assertTrue(navigatesTo(activity, R.id.subscribeFragment) { vaults.requireView().findViewById<FloatingActionButton>(R.id.fab).performClick() })
        assertEquals(1, settings(vaults).loadVaults().size())
    }

    /** Starts the app with the given vaults, made while the login was a password; the login is now the PIN. */
    private fun startWithVaults(vararg names: String): FragmentActivity {
        val appSettings = AppSettings.getInstance(app)
        appSettings.saveVaults(SparseArray<String>().apply { names.forEachIndexed { i, name -> put(i + 1, name) } })
        appSettings.saveBoolean("do_first_run_wizard", false)
        val activity = AppHost.launch() as FragmentActivity
        repeat(10) { Thread.sleep(100); idle() }
        return activity
    }

    @Test
    fun aVaultThePinCannotOpenIsReportedAtTheStart() {
        assertEquals(R.id.albumsFragment, destination(startWithVaults("2468")))
        val activity = startWithVaults("2468", "Travel")
        assertEquals(R.id.unreachableVaultBottomSheetDialogFragment, destination(activity))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        idle()
        assertEquals(R.id.vaultsSettingsFragment, destination(activity))
    }

    @Test
    fun aVaultCannotTakeTheMainPasswordOrNoName() {
        val activity = openSettings()
        val vaults = open(activity, "vaults") as VaultsSettingsFragment
        settings(vaults).password = "2580"
        for ((name, error) in listOf("2580" to com.brivinor.R.string.error_exists_name, "" to com.brivinor.R.string.error_empty_label)) {
            vaults.requireView().findViewById<Button>(R.id.button).performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            editText(dialog.window!!.decorView)!!.setText(name)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(vaults.getString(error), ShadowToast.getTextOfLatestToast())
            assertEquals(0, settings(vaults).loadVaults().size())
            assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun mediaShowsTheVaultLocationAndKeepsThePlayerChoice() {
        val activity = openSettings()
        val media = open(activity, "media") as MediaSettingsFragment
        assertEquals(AppSettings.summaryOf(settings(media)), media.findPreference<Preference>("vault_location")!!.summary)
        val player = media.findPreference<CheckBoxPreference>("use_default_media_player")!!
        val before = settings(media).readBoolean("use_default_media_player", true)
        player.performClick()
        idle()
        assertEquals(!before, settings(media).readBoolean("use_default_media_player", true))
        media.findPreference<Preference>("scan")!!.performClick()
        idle()
        assertTrue(settings(media).prefs.getBoolean("fullscan_required", false))

        media.findPreference<Preference>("default_unvault_mount")!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val volumes = listView(dialog.window!!.decorView)!!
        val row = volumes.adapter.getView(0, null, volumes)
        volumes.performItemClick(row, 0, volumes.adapter.getItemId(0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals((row.tag as java.io.File).path, settings(media).readString("default_unvault_mount", ""))
    }

    @Test
    fun theVaultLocationIsPickedFromTheStorages() {
        val activity = openSettings()
        val media = open(activity, "media") as MediaSettingsFragment
        val location = media.findPreference<Preference>("vault_location")!!
        idleUntil { location.onPreferenceClickListener != null }
        location.performClick()
        idle()
        val volumes = listView(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val row = (0 until volumes.count).map { volumes.adapter.getView(it, null, volumes) }
            .first { !(((it as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as RadioButton).isChecked }
        volumes.performItemClick(row, volumes.indexOfChild(row), 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val chosen = java.io.File(row.tag as java.io.File, "Documents/Vaulty").path
        assertEquals(chosen, settings(media).readString("vault_location", ""))
        assertEquals(AppSettings.summaryOf(settings(media)), location.summary)
    }

    private fun listView(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listView(group.getChildAt(it)) } }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSlideshowSpeedIsChosenAndKept() {
        // The slideshow settings open from the pager's menu.
        val activity = Vault.start()
        Vault.hide(Vault.file("DCIM/Trips/beach.jpg"))
        Vault.tap(activity)
        Vault.tap(activity)
        shadowOf(activity).clickMenuItem(R.id.slideshowSettings)
        idle()
        val slideshow = shown(activity) as SlideshowSettingsFragment
        val speed = slideshow.findPreference<Preference>("slideshow_speed")!!
        assertEquals("5 " + slideshow.getString(com.brivinor.R.string.seconds), speed.summary)
        speed.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        seekBar(dialog.window!!.decorView)!!.progress = 7
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(8, settings(slideshow).readInt("slideshow_speed", 5))
        assertEquals("8 " + slideshow.getString(com.brivinor.R.string.seconds), speed.summary)
        slideshow.findPreference<Preference>("randomize_slideshow")!!.performClick()
        idle()
        assertTrue(settings(slideshow).readBoolean("randomize_slideshow", false))
        // The slideshow settings hide the toolbar; the album the user goes back to shows it again.
        back(activity)
        back(activity)
        assertTrue((activity as AppCompatActivity).supportActionBar!!.isShowing)
    }

    private fun seekBar(view: View): SeekBar? = view as? SeekBar
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { seekBar(group.getChildAt(it)) } }

    @Test
    fun aboutShowsTheVersion() {
        val activity = openSettings()
        val about = open(activity, "about") as AboutSettingsFragment
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, about.findPreference<Preference>("version")!!.summary)
        assertFalse(about.findPreference<Preference>("manage_subscription")!!.isVisible)
        // No ad consent was given, so there is none to revoke.
        assertFalse(about.findPreference<Preference>("ad_consent_revocation")!!.isVisible)
    }

}
