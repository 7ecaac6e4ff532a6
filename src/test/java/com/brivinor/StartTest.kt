package com.brivinor

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity
import com.brivinor.welcome.ExperimentWelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunStartsOnTheWelcomeScreen() {
        val activity = AppHost.launch()

        assertTrue(activity is MainActivity)
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is ExperimentWelcomeFragment)
        assertEquals(activity.getString(R.string.walkthrough_page_title_welcome_to_vaulty), activity.findViewById<TextView>(R.id.welcome_heading).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.welcome_button).isShown)
    }
}
