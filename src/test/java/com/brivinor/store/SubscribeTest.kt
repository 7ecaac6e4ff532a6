package com.brivinor.store

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.store.StoreImpl
import app.subscribe.SubscribeViewModel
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

    private fun subscribeViewModel(activity: MainActivity): SubscribeViewModel {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return ViewModelProvider(host.childFragmentManager.primaryNavigationFragment!!)[SubscribeViewModel::class.java]
    }

    @Test
    fun theTrialOfferEndsUnpaid() {
        val activity = openSubscribeFromTrash()
        assertEquals("\$9.99", activity.findViewById<TextView>(R.id.description).text.toString())
        assertTrue(activity.findViewById<View>(R.id.button).isEnabled)

        activity.findViewById<View>(R.id.labelOption).performClick()
        idleUntil { subscribeViewModel(activity).screenState.value!!.purchaseErrorMessage != null }

        val state = subscribeViewModel(activity).screenState.value!!
        assertFalse(state.purchaseSuccess)
        assertEquals(2132017958, state.purchaseErrorMessage)
        assertEquals(R.id.subscribeFragment, activity.navController!!.currentDestination!!.id)
        assertFalse(store().hasSubscriptions())
        // The vault screen saved what the store answered.
        assertFalse(app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).getBoolean("subscribed", true))
    }

    @Test
    fun aPaidTrialSubscribesTheUser() {
        val activity = openSubscribeFromTrash()
        StandInPlayStore.of(app).payNextBillingFlow()

        activity.findViewById<View>(R.id.labelOption).performClick()
        idleUntil { store().hasSubscriptions() && subscribeViewModel(activity).screenState.value!!.purchaseSuccess }

        assertTrue(subscribeViewModel(activity).screenState.value!!.purchaseSuccess)
        assertTrue(store().hasSubscriptions())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.trashFragment, activity.navController!!.currentDestination!!.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imageView).visibility)
    }
}
