package com.brivinor.brarara

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brivinor.AppHost
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity
import com.brivinor.media.pager.Vault
import com.google.android.material.navigation.NavigationView
import hiddenfiles.HiddenFilesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HiddenFilesTest {

    @Test
    fun theDrawersHiddenFilesEntryOpensTheVaultsFileBrowser() {
        val activity = Vault.start() as MainActivity
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(drawer.menu.findItem(R.id.nav_hidden_files))
        Vault.idle()
        print(AppHost.describe(activity))

        val screen = Vault.current(activity)
        assertTrue(screen is HiddenFilesViewerFragment)
        val folder = ViewModelProvider(screen!!)[HiddenFilesViewModel::class.java].folderItemsView.value!!
        assertEquals(emptyList<Any>(), folder.buildRows())
        assertEquals(activity.getString(2132017453), activity.findViewById<TextView>(R.id.subtitle).text.toString())
    }
}
