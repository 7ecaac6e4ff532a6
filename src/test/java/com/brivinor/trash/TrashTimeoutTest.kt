package com.brivinor.trash

import android.content.Context
import android.os.Looper
import android.widget.Spinner
import app.store.StoreImpl
import com.android.billingclient.api.StandInPlayStore
import com.brivinor.AppHost
import com.brivinor.SpinnerOnDevice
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
import org.robolectric.annotation.Config

/** The trash's auto-delete timeout: only a subscriber may change it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpinnerOnDevice::class])
class TrashTimeoutTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE)

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun store() = (EntryPointAccessors.fromApplication(app, ComponentMarker::class.java) as AppComponentImpl)
        .billingSourceProvider.get() as StoreImpl

    /** A user past the first run opens the trash from the drawer and picks "1 day". */
    private fun pickOneDay(subscribed: Boolean): MainActivity {
        prefs.edit().putBoolean("do_first_run_wizard", false).commit()
        if (subscribed) StandInPlayStore.of(app).addPurchase("vaulty_premium")
        val activity = AppHost.launch() as MainActivity
        idleUntil { store().hasSubscriptions() == subscribed }
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_trash, 0)
        idleUntil { activity.navController!!.currentDestination!!.id == R.id.trashFragment }
        activity.findViewById<Spinner>(R.id.spinner).setSelection(0)
        idleUntil { activity.navController!!.currentDestination!!.id != R.id.trashFragment || prefs.getLong("trash_timeout", -1) == 86400000L }
        return activity
    }

    @Test
    fun anUnpaidUserIsSentToSubscribeAndTheTimeoutStays() {
        val activity = pickOneDay(subscribed = false)
        assertEquals(R.id.subscribeFragment, activity.navController!!.currentDestination!!.id)
        assertEquals(2592000000L, prefs.getLong("trash_timeout", -1))
    }

    @Test
    fun aSubscriberSetsTheTimeout() {
        val activity = pickOneDay(subscribed = true)
        assertTrue(store().hasSubscriptions())
        assertEquals(R.id.trashFragment, activity.navController!!.currentDestination!!.id)
        assertEquals(86400000L, prefs.getLong("trash_timeout", -1))
        // The vault screen saved what the store answered.
        assertTrue(prefs.getBoolean("subscribed", false))
    }
}
