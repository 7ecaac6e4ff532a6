package com.brivinor.store

import android.content.Context
import android.os.Looper
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.store.StoreImpl
import com.android.billingclient.api.StandInPlayStore
import com.brivinor.AppHost
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManageSubscriptionTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun tap(activity: MainActivity, key: String) {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        (host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        idle()
    }

    /** A subscriber opens Settings > About > Manage subscription: the screen with its button. */
    @Test
    fun theManageSubscriptionScreenOpens() {
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("do_first_run_wizard", false).commit()
        StandInPlayStore.of(app).addPurchase("vaulty_premium")
        val activity = AppHost.launch() as MainActivity
        val store = (EntryPointAccessors.fromApplication(app, ComponentMarker::class.java) as AppComponentImpl).billingSourceProvider.get() as StoreImpl
        idleUntil { store.hasSubscriptions() }
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idleUntil { activity.navController!!.currentDestination!!.id == R.id.settingsFragment }
        tap(activity, "about")
        tap(activity, "manage_subscription")

        assertEquals(R.id.manageSubscriptionFragment, activity.navController!!.currentDestination!!.id)
        val button = activity.findViewById<Button>(R.id.button)
        assertTrue(button.isShown)
        assertEquals(activity.getString(R.string.pref_sync_manage_subscription_title), button.text.toString())
    }
}
