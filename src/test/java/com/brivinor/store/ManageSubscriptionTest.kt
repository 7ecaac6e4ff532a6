package com.brivinor.store

import android.content.Context
import android.os.Looper
import android.widget.Button
import com.brivinor.AppHost
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.SettingsDirections
import com.brivinor.main.MainActivity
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

    /** The settings' global action opens the manage subscription screen with its button. */
    @Test
    fun theManageSubscriptionScreenOpens() {
        app.getSharedPreferences("Lightspeed Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("do_first_run_wizard", false).commit()
        val activity = AppHost.launch() as MainActivity
        idle()
        activity.navController!!.navigate(SettingsDirections.actionGlobalManageSubscriptionFragment())
        idle()

        assertEquals(R.id.manageSubscriptionFragment, activity.navController!!.currentDestination!!.id)
        val button = activity.findViewById<Button>(R.id.button)
        assertTrue(button.isShown)
        assertEquals(activity.getString(R.string.pref_sync_manage_subscription_title), button.text.toString())
    }
}
