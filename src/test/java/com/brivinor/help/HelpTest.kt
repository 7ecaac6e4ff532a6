package com.brivinor.help

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.brivinor.AppHost
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The help pages, opened from the drawer. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @Test
    fun theDrawersHelpEntryOpensTheHelpPages() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("do_first_run_wizard", false)
        val activity = AppHost.launch() as FragmentActivity

        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_help, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
        assertEquals(HelpFragment::class.java, screen!!.javaClass)
        assertEquals("https://docs.example/help", shadowOf((screen as HelpFragment).webView).lastLoadedUrl)
        // The menu offers sharing the page, not the text encryption screen that the app lacks.
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.share_link).isVisible)
        assertFalse(menu.findItem(R.id.text_encryption).isVisible)
    }
}
