package com.brivinor.store

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpinnerOnDevice::class])
class SubscribeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 1000) = repeat(20) {
        Thread.sleep(ms / 20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(50)
        }
    }

    private fun store() = (EntryPointAccessors.fromApplication(app, ComponentMarker::class.java) as AppComponentImpl)
        .billingSourceProvider.get() as StoreImpl

    /** A user past the first run opens the trash from the drawer and picks another timeout. */
    private fun openSubscribeFromTrash(): MainActivity {
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("do_first_run_wizard", false).commit()
        val activity = AppHost.launch() as MainActivity
        idle()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_trash, 0)
        idle()
        activity.findViewById<Spinner>(R.id.spinner).setSelection(0)
        idleUntil { activity.findViewById<TextView>(R.id.description)?.text?.isNotEmpty() == true }
        assertEquals(R.id.subscribeFragment, activity.navController!!.currentDestination!!.id)
        return activity
    }

    @Test
    fun theTrialOfferEndsUnpaid() {
        val activity = openSubscribeFromTrash()
        assertEquals("\$9.99", activity.findViewById<TextView>(R.id.description).text.toString())
        // The week of trial is offered; the bottom button is for a failed load only.
        assertEquals(activity.getString(2132017722, 7), activity.findViewById<TextView>(R.id.label_title).text.toString())
        assertTrue(activity.findViewById<View>(R.id.label_button).isShown)
        assertFalse(activity.findViewById<View>(R.id.button).isShown)

        // "Start free trial"; the purchase ends cancelled, and the screen says so.
        val cancelled = activity.getString(2132017958)
        activity.findViewById<View>(R.id.label_button).performClick()
        idleUntil { AppHost.describe(activity).contains(cancelled) }

        assertTrue(AppHost.describe(activity).contains(cancelled))
        assertEquals(R.id.subscribeFragment, activity.navController!!.currentDestination!!.id)
        assertFalse(store().hasSubscriptions())
        // The vault screen saved what the store answered.
        assertFalse(app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).getBoolean("subscribed", true))
    }

    @Test
    fun aPaidTrialSubscribesTheUser() {
        val activity = openSubscribeFromTrash()
        StandInPlayStore.of(app).payNextBillingFlow()

        // A paid trial takes the user back to where the offer was made.
        activity.findViewById<View>(R.id.label_button).performClick()
        idleUntil { store().hasSubscriptions() && activity.navController!!.currentDestination!!.id == R.id.trashFragment }

        assertTrue(store().hasSubscriptions())
        assertEquals(R.id.trashFragment, activity.navController!!.currentDestination!!.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imageView).visibility)
    }
}
