package com.brivinor.main

import android.view.View
import com.brivinor.album.AlbumViewerFragment
import com.brivinor.album.SortFilterMenu
import com.brivinor.lightspeed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SortTest {

    @Test
    fun tappingTheAlbumTitleOpensTheSortMenuAndSortingByNameReordersTheAlbum() {
        val vault = VaultScreen("DCIM/Camera/c.jpg", "DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg").apply { hideAndSelectFirst() }
        vault.back()
        val names = { (vault.screen() as AlbumViewerFragment).adapter.let { a -> (0 until a.itemCount).map { a.getItem(it)!!.displayName } } }
        (vault.activity.findViewById<View>(R.id.title).parent as View).performClick()
        vault.idle()
        val menu = vault.activity.findViewById<SortFilterMenu>(R.id.sort_filter_menu)
        assertTrue(menu.isShown)
        menu.findViewById<View>(R.id.name).performClick()
        vault.waitFor("the album sorted by name") { names() == listOf("a.jpg", "b.jpg", "c.jpg") }
    }
}
